package com.alrolio.utilities

import com.fullstory.FS

/**
 * Version comparison helpers that treat malformed or empty input as "prefer the second version"
 * instead of throwing.
 */
object SemVerUtils {
    private const val LOG_TAG = "SemVerUtils"

    /**
     * Compares two version strings and returns comparison result
     * @param version1 First version string
     * @param version2 Second version string
     * @return [VersionComparison] indicating which version is greater or if they're equal
     */
    fun compareVersions(version1: String, version2: String): VersionComparison {
        FS.log_d(LOG_TAG, "Comparing versions - v1: '$version1', v2: '$version2'")

        // Only emptiness is checked here; whitespace-only strings pass on to format validation and
        // fail there.
        val v1HasVersion = version1.isNotEmpty()
        val v2HasVersion = version2.isNotEmpty()

        FS.log_d(LOG_TAG, "Version status - v1HasVersion: $v1HasVersion, v2HasVersion: $v2HasVersion")

        // Handle cases where one or both versions are empty
        if (!v1HasVersion || !v2HasVersion) {
            FS.log_d(LOG_TAG, "One or both versions empty, preferring version 2, returning VERSION2_GREATER")
            return VersionComparison.VERSION2_GREATER
        }

        // Split versions into their dot-separated components
        val v1Parts = version1.split(".")
        val v2Parts = version2.split(".")

        FS.log_d(LOG_TAG, "Version components - v1: $v1Parts, v2: $v2Parts")

        // Validate versions have at least major.minor.patch format
        val v1Valid = v1Parts.size >= 3 && v1Parts.take(3).all { it.all(Character::isDigit) }
        val v2Valid = v2Parts.size >= 3 && v2Parts.take(3).all { it.all(Character::isDigit) }

        FS.log_d(LOG_TAG, "Version validity - v1Valid: $v1Valid, v2Valid: $v2Valid")

        // If either version is invalid, prefer v2
        if (!v1Valid || !v2Valid) {
            FS.log_d(LOG_TAG, "One or both versions invalid, preferring version 2, returning VERSION2_GREATER")
            return VersionComparison.VERSION2_GREATER
        }

        // Find the smallest length between the two version arrays
        val minLength = minOf(v1Parts.size, v2Parts.size)
        FS.log_d(LOG_TAG, "Comparing $minLength version components")

        for (i in 0 until minLength) {
            val v1Component = v1Parts[i].toIntOrNull() ?: 0
            val v2Component = v2Parts[i].toIntOrNull() ?: 0

            FS.log_d(LOG_TAG, "Component $i - v1: $v1Component, v2: $v2Component")

            when {
                v1Component < v2Component -> {
                    FS.log_d(LOG_TAG, "v1 < v2, returning VERSION2_GREATER")
                    return VersionComparison.VERSION2_GREATER
                }
                v1Component > v2Component -> {
                    FS.log_d(LOG_TAG, "v1 > v2, returning VERSION1_GREATER")
                    return VersionComparison.VERSION1_GREATER
                }
            }
        }

        // If all compared components are equal, check if one version has more components
        val result = when {
            v1Parts.size < v2Parts.size -> {
                FS.log_d(LOG_TAG, "v1 has fewer components, returning VERSION2_GREATER")
                VersionComparison.VERSION2_GREATER
            }
            v1Parts.size > v2Parts.size -> {
                FS.log_d(LOG_TAG, "v1 has more components, returning VERSION1_GREATER")
                VersionComparison.VERSION1_GREATER
            }
            else -> {
                FS.log_d(LOG_TAG, "Versions are equal, returning EQUAL")
                VersionComparison.EQUAL
            }
        }

        return result
    }

    /**
     * Gets the larger version between two version strings using [SemVer] ordering
     * (returns version1 when neither is larger)
     */
    fun getLargerVersion(version1: String, version2: String): String {
        FS.log_d(LOG_TAG, "Getting larger version between '$version1' and '$version2'")

        // Ordering goes through SemVer.compareTo, which calls compareVersions, so invalid input
        // gets the same second-wins preference.
        val v1Semantic = version1.semver()
        val v2Semantic = version2.semver()

        val result = when {
            // If either is invalid, v1 compares as less than v2, so the second branch is taken
            // and version2 is returned.
            v1Semantic > v2Semantic -> {
                FS.log_d(LOG_TAG, "Version1 is larger, returning '$version1'")
                version1
            }
            v1Semantic < v2Semantic -> {
                FS.log_d(LOG_TAG, "Version2 is larger (or preferred), returning '$version2'")
                version2
            }
            else -> {
                FS.log_d(LOG_TAG, "Versions are equal, returning '$version1'")
                version1
            }
        }

        FS.log_d(LOG_TAG, "Larger version result: '$result'")
        return result
    }

    fun String.semver(): SemVer = SemVer(this)

    /**
     * Equality and hashCode use the raw string, while compareTo is not symmetric for invalid
     * input, so sorting mixed valid and invalid versions is not a consistent total order.
     */
    data class SemVer(val version: String): Comparable<SemVer> {
        override fun compareTo(other: SemVer): Int {
            FS.log_d(LOG_TAG, "SemVer.compareTo: '$version' vs '${other.version}'")
            val comparison = compareVersions(version, other.version)
            val result = when (comparison) {
                VersionComparison.VERSION1_GREATER -> 1
                VersionComparison.VERSION2_GREATER -> -1
                VersionComparison.EQUAL -> 0
            }
            FS.log_d(LOG_TAG, "SemVer result: $version ${if (result > 0) ">" else if (result < 0) "<" else "=="} ${other.version}")
            return result
        }

        override fun toString() = version
    }

    /**
     * Represents the result of a version comparison
     */
    enum class VersionComparison {
        VERSION1_GREATER,
        VERSION2_GREATER,
        EQUAL
    }
}
