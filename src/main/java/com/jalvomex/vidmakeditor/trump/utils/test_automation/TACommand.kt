/*
 * Parses one comma-separated script line into trimmed arguments, with argument 0 as the command
 * name; for example "run, sub, 3" gives name "run", argString(1) "sub" and argInt(2) 3.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation

class TACommand(var rawCmd: String) {
    var args: MutableList<String> = rawCmd.split(",").asSequence().mapTo(ArrayList(rawCmd.split(",").size)) { it.trim () }

    fun name(): String {
        return argString(0) ?: "none"
    }

    fun isComment(): Boolean {
        return name().startsWith("---")
    }

    fun argString(index: Int): String? {
        return if (index < args.size) args[index] else null
    }


    fun argInt(index: Int): Int {
        // A missing argument gives 0, while a present non-numeric one makes toInt throw.
        return argString(index)?.toInt() ?: 0
    }


}
