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

    /**
     * The developer switch: screens show their TA button only while it is on. Off unless the
     * program runs with the Java system property ta.enabled=true (-Dta.enabled=true), so a user
     * never sees the button.
     */
    @JvmField
    var enabled: Boolean = java.lang.Boolean.getBoolean("ta.enabled")
}
