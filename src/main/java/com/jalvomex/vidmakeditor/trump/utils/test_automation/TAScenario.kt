/*
 * Holds one named scenario read from the script; postProcess turns its raw command strings into
 * commands framed by an open marker and a close marker.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation

class TAScenario {
    var scenarioName = "noname"
    var comment = "no-comment"
    var parsedCmdList: MutableList<TACommand> = mutableListOf<TACommand>()
    private var commandList: MutableList<String> = mutableListOf<String>()

    fun postProcess() {
        // Two extra slots for the markers, so two raw lines become four commands: open, both
        // lines, close.
        parsedCmdList = ArrayList(commandList.size + 2)

        parsedCmdList.add(TACommand(TADefs.CMD_OPEN_SCENARIO))
        commandList.indices.mapTo(parsedCmdList) { TACommand(commandList[it]) }
        parsedCmdList.add(TACommand(TADefs.CMD_CLOSE_SCENARIO))
    }
}
