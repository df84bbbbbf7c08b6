/*
 * Parses one sharing rule: a key pattern, two storage-id patterns, and a relation found by
 * matching its symbol against every Relation, throwing on an unknown symbol.
 */
package com.garlanex.config

import org.json.JSONObject

class Rule(jsonObject: JSONObject) {
    val key: String = jsonObject.getString("key")
    val firstAppId: String = jsonObject.getString("app1")
    val secondAppId: String = jsonObject.getString("app2")
    val relation: Relation

    init {
        val symbol = jsonObject.getString("relation")
        relation = Relation.values().firstOrNull { it.relationSymbol == symbol } ?: throw Exception("SharedStorage: unknown relation $symbol")
    }

    companion object {
        fun matches(string: String, pattern: String): Boolean {
            // A pattern matches only exactly or as the wildcard "*".
            return string == pattern || pattern == "*"
        }
    }
}
