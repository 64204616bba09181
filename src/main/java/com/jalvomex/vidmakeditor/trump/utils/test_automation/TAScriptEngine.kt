/*
 * Runs loaded scenarios as nested calls. loadScriptFromAsset fills scenarioTable by name, and
 * execScenario pushes a context onto execStack. getCommand walks the context that stackTop
 * returns, handling open, close, comment and run lines itself and handing any other command to the
 * caller. The caller then calls next, which advances that context and pops it once it passes its
 * close marker. Every method except printOut is synchronized on the object, so one lock guards the
 * shared table and stack.
 */
package com.jalvomex.vidmakeditor.trump.utils.test_automation

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvomex.vidmakeditor.trump.manager.HistoryQueue
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap

object TAScriptEngine {
    var scenarioTable: MutableMap<String, TAScenario> = HashMap()
    var execStack: HistoryQueue<TAScenarioContext> = HistoryQueue()

    @Synchronized
    fun clear() {
        scenarioTable.clear()
        execStack.clear()
    }


    @Synchronized
    @Throws(IOException::class)
    fun loadScriptFromAsset(context: Context, scriptPath: String) {
        val gson = Gson()
        var reader: InputStreamReader? = null
        try {
            reader = InputStreamReader(context.assets.open(scriptPath), "UTF-8")
            // The asset must hold a JSON array of scenarios, and Gson fills their fields,
            // including the private commandList.
            val scenarioList: List<TAScenario> = gson.fromJson<List<TAScenario>>(reader, object : TypeToken<ArrayList<TAScenario>>() {

            }.type)
            reader.close()
            for (scenario in scenarioList) {
                scenario.postProcess()
                // A later scenario with the same name replaces the earlier one.
                scenarioTable[scenario.scenarioName] = scenario
            }
        } catch (e: IOException) {
            throw e
        } finally {
            reader?.close()
        }

    }

    @Synchronized
    fun execScenario(scenarioName: String) {
        val scenario = scenarioTable[scenarioName]
        if (scenario != null) {
            // An unknown name pushes nothing.
            execStack.push(TAScenarioContext(scenario))
        }

    }

    @Synchronized
    fun getCommand(): TACommand? {
        while (true) {
            val context = execStack.stackTop() ?: return null
            val cmd = context.command

            if (cmd != null) {
                val name = cmd.name()

                when (name) {
                    TADefs.CMD_OPEN_SCENARIO -> {
                        Log.d(TADefs.TAG_CMD, ">>> open Scenario - " + context.scenario.scenarioName)

                        // Markers only log. next moves past them, and past close it pops the
                        // finished context, so the loop continues with the calling one.
                        next()

                    }
                    TADefs.CMD_CLOSE_SCENARIO -> {
                        Log.d(TADefs.TAG_CMD, "<<< close Scenario - " + context.scenario.scenarioName + "\n")

                        next()

                    }
                    TADefs.CMD_RUN_SCENARIO -> {
                        Log.d(TADefs.TAG_CMD, "\texec - " + cmd.rawCmd)

                        // Advancing before the push makes the caller resume after this line once
                        // the called contexts are done.
                        next()


                        val calledScenario = cmd.argString(1) ?: "_____unknown_scenario_____"
                        val repeat = cmd.argInt(2)
                        val p = scenarioTable[calledScenario]
                        if (p != null) {
                            // Each repeat pushes a fresh context starting at ip 0. A missing or
                            // zero count, or an unknown scenario name, pushes none.
                            for (i in 0 until repeat) {
                                execStack.push(TAScenarioContext(p))
                            }
                        }

                    }
                    else -> {
                        if (cmd.isComment()) {
                            next()
                            Log.d(TADefs.TAG_CMD, "\t" + cmd.rawCmd)

                        } else {
                            // The ip is not advanced here, so the caller must call next after
                            // running this command or the same command comes back.
                            Log.d(TADefs.TAG_CMD, "\texec - " + cmd.rawCmd)

                            // general smoothly-proceed command
                            return cmd
                        }

                    }
                }
            } else {
                return null
            }
        }

    }

    @Synchronized
    fun next(): Boolean {
        val context = execStack.stackTop()
        if (context != null) {
            if (!context.next()) {
                execStack.pop()
            }
            // Returns true whenever a context was there, even one just popped, and false only when
            // the stack is empty.
            return true
        }

        return false
    }

    fun printOut() {
        val len = execStack.count()
        for (i in 0 until len) {
            val c = execStack.getAt(i)
            Log.d(TADefs.TAG_INFO, i.toString() + ": " + c.scenario.scenarioName + ", " + c.ip + " (" + c.scenario.parsedCmdList.size + ")")
        }
    }
}
