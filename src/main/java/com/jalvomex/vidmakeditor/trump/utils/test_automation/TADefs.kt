package com.jalvomex.vidmakeditor.trump.utils.test_automation

object TADefs {

    /**
     * Open and close markers wrap every parsed scenario, and run calls another scenario by name.
     */
    const val CMD_OPEN_SCENARIO = "open"
    const val CMD_RUN_SCENARIO = "run"
    const val CMD_CLOSE_SCENARIO = "close"
    const val TAG_CMD = "VLTA_CMD"
    const val TAG_INFO = "VLTA_INFO"
}
