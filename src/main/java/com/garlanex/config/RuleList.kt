/*
 * Parses the rules array, keeping no-implication rules only as a key set so that RuleFilter can
 * reject those keys before matching.
 */
package com.garlanex.config

import org.json.JSONArray

class RuleList(jsonArray: JSONArray) {
    val rules = ArrayList<Rule>()
    val noImplicationKeys = LinkedHashMap<String, Boolean>()

    init {
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val rule = Rule(jsonObject)
            if (rule.relation.isNoImplication()) {
                // keys with a no-implication rule are kept apart from the other rules
                noImplicationKeys[rule.key] = true
            } else {
                rules.add(rule)
            }
        }
    }
}
