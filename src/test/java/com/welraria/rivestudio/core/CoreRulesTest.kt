/*
 * Checks JSON reading in the graph parser and in the motion validator, and the Rev weight-chain
 * evidence derived from deep-inspect counts. For malformed input the parser throws
 * IllegalArgumentException with a zero-based character position. The validator reports the same
 * kind of fault as a single failed json.parse check instead of throwing. The weight test changes
 * only revWeightVertexOwners, which flips the chain between closed and partial.
 */
package com.welraria.rivestudio.core

import com.welraria.rivestudio.core.graph.StateMachineGraphJsonParser
import com.welraria.rivestudio.core.model.DeepInspectEvidenceParser
import com.welraria.rivestudio.core.model.DeepInspectRelationId
import com.welraria.rivestudio.core.model.EvidenceStatus
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.weightChainEvidence
import com.welraria.rivestudio.core.motion.JoyousMotionValidationStatus
import com.welraria.rivestudio.core.motion.JoyousMotionValidator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Rules in core that the jobs rest on: JSON parsing and the Rev weight-chain evidence. */
class CoreRulesTest {
    @Test
    fun `malformed json is refused with the position of the fault`() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            StateMachineGraphJsonParser.parse("""{"layers": [1, 2}""")
        }
        // Index 16 is the '}' that ends the array early, counted from zero in {"layers": [1, 2}.
        assertEquals("Expected ',' or ']' at position 16", error.message)
        // Trailing text after a complete value is refused, and so is a top-level array where an
        // object is needed.
        assertThrows(IllegalArgumentException::class.java) { StateMachineGraphJsonParser.parse("""{"a": 1} x""") }
        assertThrows(IllegalArgumentException::class.java) { StateMachineGraphJsonParser.parse("[]") }

        val report = JoyousMotionValidator.validate("""{"schemaVersion": "joyous-motion-v1", "kind": "tru}""")
        assertEquals(JoyousMotionValidationStatus.FAIL, report.status)
        assertEquals(listOf("json.parse"), report.checks.map { it.id })
        // The string opened at index 46 never closes, so the error points at 51, the end of the
        // input.
        assertEquals("Unterminated string at position 51", report.checks.single().message)
    }

    @Test
    fun `json strings unescape and numbers keep their sign and exponent`() {
        val graph = StateMachineGraphJsonParser.parse(
            """{"artboardIndex": 2, "stateMachineName": "Line\n\"A\" \u00e9", "layers": [{"name": "L",
              "nodes": [], "edges": [{"fromNodeId": "a", "toNodeId": "b", "duration": -2.5e-1, "disabled": true}]}]}""",
        )
        assertEquals("Line\n\"A\" é", graph.stateMachineName)
        // artboardIndex 2 is shown one-based as "Artboard #3".
        assertEquals("Artboard #3", graph.artboardName)
        val edge = graph.layers.single().edges.single()
        // -2.5e-1 keeps its minus sign and its negative exponent, which gives -0.25.
        assertEquals(-0.25f, edge.duration)
        assertTrue(edge.disabled)
    }

    @Test
    fun `rev weight chain coverage decides the weight relations`() {
        val info = RiveFileInfo("/tmp/a.rev", 0, 0, emptyList(), emptyList())
        fun evidence(vertexOwners: Int) = DeepInspectEvidenceParser.parse(
            """{"fileKind": "Rev", "skin": 1, "weight": 4, "mesh": 1, "vertices": 4,
               "revWeightVertexOwners": $vertexOwners, "revWeightBoneSlotOwners": 4, "explicitWeight": 4}""",
            info,
        )
        val full = evidence(vertexOwners = 4)
        val chain = full.weightChainEvidence()
        // With 4 vertex owners for 4 weight records, every record is covered and none is missing.
        // The chain is therefore closed, all 4 count as boundary-closed, and WeightVertex is
        // Inferred.
        assertEquals(4, chain.vertexChainCoverageCount)
        assertEquals(0, chain.missingVertexChainCount)
        assertEquals("closed", chain.closureClassificationText)
        assertEquals(4, chain.boundaryClosedWeightCount)
        assertEquals(EvidenceStatus.Inferred, full.relations.first { it.id == DeepInspectRelationId.WeightVertex }.status)

        val partial = evidence(vertexOwners = 3)
        // With one owner fewer, 3 of the 4 records are covered and 1 is missing. The chain becomes
        // partial, and WeightVertex drops to Unknown with a reason that starts with the 3/4 ratio.
        assertEquals(1, partial.weightChainEvidence().missingVertexChainCount)
        assertEquals("partial", partial.weightChainEvidence().closureClassificationText)
        val vertex = partial.relations.first { it.id == DeepInspectRelationId.WeightVertex }
        assertEquals(EvidenceStatus.Unknown, vertex.status)
        assertTrue(vertex.reason.startsWith("3/4 weight records have Vertex-chain evidence"))
    }
}
