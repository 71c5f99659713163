package com.welraria.rivestudio

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes small .riv object streams for the tests (format facts: shared/riv-format.md).
 */
object RivFixtures {
    private const val UNKNOWN_FLOAT_KEY = 9999

    /** One object: a type key and its properties (String, Float, Int as varuint, Boolean, ByteArray). */
    class RivObject(val type: Int, vararg val properties: Pair<Int, Any>)

    fun encode(objects: List<RivObject>): ByteArray {
        val out = ByteArrayOutputStream()
        out.write("RIVE".toByteArray())
        varuint(out, 7)
        varuint(out, 0)
        varuint(out, 1)
        // The table of contents names one key the reader doesn't know, a float, so it must skip it.
        varuint(out, UNKNOWN_FLOAT_KEY)
        varuint(out, 0)
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(2).array())
        for (obj in objects) {
            varuint(out, obj.type)
            for ((key, value) in obj.properties) {
                varuint(out, key)
                when (value) {
                    is String -> bytes(out, value.toByteArray())
                    is ByteArray -> bytes(out, value)
                    is Float -> out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array())
                    is Boolean -> out.write(if (value) 1 else 0)
                    is Int -> varuint(out, value)
                    else -> error("Unsupported property value: $value")
                }
            }
            varuint(out, 0)
        }
        return out.toByteArray()
    }

    /**
     * Two artboards; animations with key frames on a node and a bone; a state machine with bool,
     * number and trigger inputs, a layer and a listener; two events; an embedded PNG asset; a
     * nested artboard and a default view model.
     */
    fun sample(): ByteArray = encode(
        listOf(
            RivObject(105, 203 to "hero.png", 204 to 0),
            RivObject(106, 212 to byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10, 0, 0)),
            RivObject(435, 557 to "HeroViewModel"),
            RivObject(431, 557 to "energy"),
            RivObject(448, 557 to "visible"),
            RivObject(1, 4 to "Main", 7 to 400f, 8 to 300f, 583 to 0),
            RivObject(2, 4 to "root", 5 to 0, 13 to 200f, 14 to 150f, UNKNOWN_FLOAT_KEY to 1.5f),
            RivObject(41, 4 to "spine", 5 to 1, 90 to 0f, 91 to 0f, 89 to 50f),
            RivObject(40, 4 to "arm", 5 to 2, 13 to 50f, 89 to 40f),
            RivObject(128, 4 to "jump", 5 to 0),
            RivObject(131, 4 to "openDocs", 5 to 0),
            RivObject(92, 4 to "badge", 5 to 0, 197 to 1),
            RivObject(31, 55 to "idle", 56 to 60, 57 to 60, 59 to 1, 58 to 1f),
            RivObject(25, 51 to 1),
            RivObject(26, 53 to 13),
            RivObject(30, 67 to 0, 68 to 1, 70 to 100f),
            RivObject(30, 67 to 60, 68 to 1, 70 to 300f),
            RivObject(25, 51 to 2),
            RivObject(26, 53 to 15),
            RivObject(30, 67 to 0, 68 to 1, 70 to 0f),
            RivObject(30, 67 to 60, 68 to 1, 70 to 1f),
            RivObject(31, 55 to "wave", 56 to 30, 57 to 15, 59 to 0),
            RivObject(53, 138 to "controller"),
            RivObject(59, 138 to "hover", 141 to true),
            RivObject(56, 138 to "level", 140 to 2.5f),
            RivObject(58, 138 to "fire"),
            RivObject(57),
            RivObject(114),
            RivObject(1, 4 to "Badge", 7 to 64f, 8 to 64f),
        ),
    )

    fun writeSample(dir: File, name: String = "sample.riv"): File =
        File(dir, name).apply { writeBytes(sample()) }

    private fun varuint(out: ByteArrayOutputStream, value: Int) {
        var v = value
        do {
            var byte = v and 0x7f
            v = v ushr 7
            if (v != 0) byte = byte or 0x80
            out.write(byte)
        } while (v != 0)
    }

    private fun bytes(out: ByteArrayOutputStream, value: ByteArray) {
        varuint(out, value.size)
        out.write(value)
    }
}
