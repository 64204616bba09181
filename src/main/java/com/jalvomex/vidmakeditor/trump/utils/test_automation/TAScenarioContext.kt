/*
 * Tracks one pass through a scenario: ip indexes parsedCmdList, command reads the entry there or
 * null past the end, and next advances and reports whether ip is still in range.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation

class TAScenarioContext(var scenario: TAScenario) {
    var ip: Int = 0

    fun reset() {
        ip = 0
    }

    val command: TACommand?
        get() = if (ip < scenario.parsedCmdList.size) {
            scenario.parsedCmdList[ip]
        } else {
            null
        }

    operator fun next(): Boolean {
        ip++
        return ip < scenario.parsedCmdList.size
    }
}
