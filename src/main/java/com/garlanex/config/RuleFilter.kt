/*
 * Narrows the rule list to the rules that could link the given storage ids, then answers per rule
 * what relation, if any, a key has between two of them. Keys flagged in the no-implication map
 * return null before any rule is consulted.
 */
package com.garlanex.config

class RuleFilter(allRules: ArrayList<Rule>, storageIds: List<String>, val _noImplicationKeys: LinkedHashMap<String, Boolean>) {
    val relevantRules = ArrayList<Rule>()

    init {
        // With fewer than two storage ids no pair exists, so no rule is kept.
        if (storageIds.size > 1) {
            // Walking backwards stores the rules last-first. Example: with ids [a, b], a rule a→*
            // is kept and c→b is dropped.
            for (i in allRules.indices.reversed()) {
                val rule = allRules[i]
                if (rule.firstAppId != "*" && !storageIds.contains(rule.firstAppId))
                    continue
                if (rule.secondAppId != "*" && !storageIds.contains(rule.secondAppId))
                    continue

                relevantRules.add(rule)
            }
        }
    }

    fun findRelation(rule: Rule, key: String, fromStorageId: String, toStorageId: String): Relation? {
        if (_noImplicationKeys[key] == true)
            return null

        with(rule) {
            if (Rule.matches(key, this.key)) {
                if (relation.isNoImplication()) {
                    return Relation.NO_IMPLICATION
                }

                // Implication relations count only from firstAppId to secondAppId; the others
                // count either way and collapse to HARD or SOFT by isHard().
                val inOrder = Rule.matches(fromStorageId, firstAppId) && Rule.matches(toStorageId, secondAppId)
                val reverse = Rule.matches(fromStorageId, secondAppId) && Rule.matches(toStorageId, firstAppId)
                if (relation.isImplication()) {
                    if (inOrder) {
                        return relation
                    }
                } else if (inOrder || reverse) {
                    return if (relation.isHard()) Relation.HARD_IMPLICATION else Relation.SOFT_IMPLICATION
                }
            }
        }

        return null
    }
}
