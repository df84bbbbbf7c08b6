/*
 * Builds ReaderInfo values from either of two inputs: a RestReader, which fills only the software
 * version and leaves the other six arguments null, or a Hashtable of string fields, from which it
 * parses the battery value and shortens the KSN.
 */
package com.stripe.stripeterminal.model.internal.makers

import com.stripe.stripeterminal.model.internal.ReaderInfo
import com.stripe.stripeterminal.model.internal.RestReader
import java.util.Hashtable

internal class ReaderInfoMaker {

    companion object {
        fun from(restReader: RestReader): ReaderInfo = ReaderInfo(
            null, null, null, null, restReader.deviceSwVersion, null, null
        )

        fun from(data: Hashtable<String, String>): ReaderInfo {
            val emvKsn = data["emvKsn"]
            // If the key is missing the value stays null, but a present value that is not a number
            // makes parseInt throw NumberFormatException.
            val batteryPercentage = data["batteryPercentage"]
                ?.let { java.lang.Integer.parseInt(it) }

            // A battery of 85 gives 85 and 0.85f. A KSN of "1234567" gives the prefix "12345",
            // while "abc" stays whole because min caps the end index.
            return ReaderInfo(
                batteryPercentage,
                batteryPercentage?.let { it / 100f },
                data["terminalSettingVersion"],
                data["emvKsn"],
                data["firmwareVersion"],
                data["hardwareVersion"],
                // At most the first five characters of the KSN
                emvKsn?.substring(0, Math.min(5, emvKsn.length))
            )
        }
    }
}
