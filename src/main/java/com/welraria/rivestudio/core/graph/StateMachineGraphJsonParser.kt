/*
 * Turns a state-machine JSON string into a StateMachineGraph by walking the tree from
 * MiniJsonParser from the top down. parse reads the root and hands each layer object to
 * parseLayer. parseLayer builds that layer's nodes and edges and passes each condition object to
 * parseCondition. Three string-to-enum mappers convert type and operator names. The typed lookup
 * helpers at the end return null or an empty list for absent or wrongly typed fields, so each
 * caller can use a default instead of failing a cast.
 */
package com.welraria.rivestudio.core.graph

/**
 * Converts the native runtime's state-machine JSON into a [StateMachineGraph].
 *
 * Expected shape:
 * ```
 * {"artboardIndex":0,"stateMachineName":"...","layers":[
 *   {"index":0,"name":"...","nodes":[
 *       {"id":"l0s0","name":"Entry","type":"Entry","animationName":null}],
 *    "edges":[
 *       {"id":"...","fromNodeId":"l0s0","toNodeId":"l0s1",
 *        "conditions":[...],"duration":0.25,"exitTime":null,"disabled":false}]}]}
 * ```
 *
 * Only nodes, edges and their conditions are carried through. Edges without
 * both endpoints are dropped.
 *
 * The artboard name is passed in; when it is missing or blank it falls back to
 * a name built from `artboardIndex`.
 */
object StateMachineGraphJsonParser {

    fun parse(json: String, artboardName: String? = null): StateMachineGraph {
        val root = MiniJsonParser(json).parseObject()

        // An absent or non-numeric artboardIndex becomes 0, which gives the fallback name
        // "Artboard #1"; an index of 2 gives "Artboard #3".
        val artboardIndex = root.int("artboardIndex") ?: 0
        val stateMachineName = root.string("stateMachineName")?.takeIf { it.isNotBlank() }
            ?: "State Machine"

        // Non-object entries are skipped, but mapIndexedNotNull keeps the original position, so a
        // skipped entry still uses up an index for the fallback names that follow it.
        val layers = root.array("layers").mapIndexedNotNull { layerIndex, layerValue ->
            val layer = layerValue.asObject() ?: return@mapIndexedNotNull null
            parseLayer(layer, layerIndex)
        }

        return StateMachineGraph(
            artboardName = artboardName?.takeIf { it.isNotBlank() } ?: "Artboard #${artboardIndex + 1}",
            stateMachineName = stateMachineName,
            layers = layers,
        )
    }

    private fun parseLayer(layer: Map<String, JsonValue>, fallbackIndex: Int): StateMachineGraphLayer {
        // An explicit "index" takes priority over the layer's position in the array, and the layer
        // id "layer-$layerIndex" is built from whichever value is chosen.
        val layerIndex = layer.int("index") ?: fallbackIndex
        val layerName = layer.string("name")?.takeIf { it.isNotBlank() } ?: "Layer ${layerIndex + 1}"

        val nodes = layer.array("nodes").mapIndexedNotNull { nodeIndex, nodeValue ->
            val node = nodeValue.asObject() ?: return@mapIndexedNotNull null
            // Fallbacks come from the layer index and the node's position: the third node of layer
            // 1 with no id or name becomes "l1s2", named "State 3".
            StateNode(
                id = node.string("id")?.takeIf { it.isNotBlank() } ?: "l${layerIndex}s$nodeIndex",
                name = node.string("name")?.takeIf { it.isNotBlank() } ?: "State ${nodeIndex + 1}",
                type = nodeType(node.string("type")),
                animationName = node.string("animationName"),
            )
        }

        val edges = layer.array("edges").mapIndexedNotNull { edgeIndex, edgeValue ->
            val edge = edgeValue.asObject() ?: return@mapIndexedNotNull null
            // An edge is kept only when both endpoints are non-blank strings. The endpoints are
            // not checked against the node ids parsed above.
            val fromId = edge.string("fromNodeId") ?: return@mapIndexedNotNull null
            val toId = edge.string("toNodeId") ?: return@mapIndexedNotNull null
            if (fromId.isBlank() || toId.isBlank()) return@mapIndexedNotNull null

            TransitionEdge(
                id = edge.string("id")?.takeIf { it.isNotBlank() } ?: "l${layerIndex}e$edgeIndex",
                fromNodeId = fromId,
                toNodeId = toId,
                conditions = edge.array("conditions").mapNotNull { it.asObject()?.let(::parseCondition) },
                duration = edge.float("duration"),
                exitTime = edge.float("exitTime"),
                disabled = edge.boolean("disabled") ?: false,
            )
        }

        return StateMachineGraphLayer(
            id = "layer-$layerIndex",
            name = layerName,
            nodes = nodes,
            edges = edges,
        )
    }

    /**
     * inputName and value are null when their keys are missing, and the operator is null when it
     * is not recognised.
     */
    private fun parseCondition(condition: Map<String, JsonValue>): TransitionCondition {
        return TransitionCondition(
            inputName = condition.string("inputName"),
            type = conditionType(condition.string("type")),
            operator = conditionOperator(condition.string("operator")),
            value = condition.value("value")?.asDisplayString(),
        )
    }

    /**
     * Matching is exact and case-sensitive, so "entry" or a null type maps to Unknown and does not
     * fail the parse.
     */
    private fun nodeType(value: String?): StateNodeType {
        return when (value) {
            "Entry" -> StateNodeType.Entry
            "Exit" -> StateNodeType.Exit
            "Any" -> StateNodeType.Any
            "Animation" -> StateNodeType.Animation
            "Blend" -> StateNodeType.Blend
            else -> StateNodeType.Unknown
        }
    }

    private fun conditionType(value: String?): TransitionConditionType {
        return when (value) {
            "Boolean" -> TransitionConditionType.Boolean
            "Number" -> TransitionConditionType.Number
            "Trigger" -> TransitionConditionType.Trigger
            "ViewModel" -> TransitionConditionType.ViewModel
            "Scripted" -> TransitionConditionType.Scripted
            else -> TransitionConditionType.Unknown
        }
    }

    /**
     * Unlike the two type mappers, this returns null for a missing or unrecognised operator, since
     * there is no Unknown constant.
     */
    private fun conditionOperator(value: String?): TransitionConditionOperator? {
        return when (value) {
            "Equal" -> TransitionConditionOperator.Equal
            "NotEqual" -> TransitionConditionOperator.NotEqual
            "GreaterThan" -> TransitionConditionOperator.GreaterThan
            "GreaterThanOrEqual" -> TransitionConditionOperator.GreaterThanOrEqual
            "LessThan" -> TransitionConditionOperator.LessThan
            "LessThanOrEqual" -> TransitionConditionOperator.LessThanOrEqual
            else -> null
        }
    }
}

internal fun Map<String, JsonValue>.string(key: String): String? = (this[key] as? JsonValue.Str)?.value

internal fun Map<String, JsonValue>.boolean(key: String): Boolean? = (this[key] as? JsonValue.Bool)?.value

/**
 * Only a Num value yields a result; a string such as "3" returns null and is not converted.
 */
internal fun Map<String, JsonValue>.int(key: String): Int? = (this[key] as? JsonValue.Num)?.value?.toInt()

internal fun Map<String, JsonValue>.float(key: String): Float? = (this[key] as? JsonValue.Num)?.value?.toFloat()

internal fun Map<String, JsonValue>.value(key: String): JsonValue? = this[key]

/**
 * A missing key or a non-array value gives an empty list, so callers can map over the result
 * without null checks.
 */
internal fun Map<String, JsonValue>.array(key: String): List<JsonValue> =
    (this[key] as? JsonValue.Arr)?.value ?: emptyList()

/**
 * Returns null for every non-object value, and callers use that null to skip the entry.
 */
internal fun JsonValue.asObject(): Map<String, JsonValue>? = (this as? JsonValue.Obj)?.value
