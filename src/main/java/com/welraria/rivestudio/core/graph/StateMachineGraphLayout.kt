/*
 * Computes x/y positions for a state machine graph by stacking its layers vertically and spreading
 * each layer's nodes into columns by rank. layout walks the layers in order and asks rankNodes for
 * a rank-to-nodes map. It turns rank into x, and a node's place in its column into y plus the
 * running height of earlier layers. Edges are copied through without positions, and sortWeight
 * sets the row order inside each column.
 */
package com.welraria.rivestudio.core.graph

object StateMachineGraphLayout {
    fun layout(
        graph: StateMachineGraph,
        options: StateMachineGraphLayoutOptions = StateMachineGraphLayoutOptions(),
    ): StateMachineGraphLayoutResult {
        // The linked map keeps insertion order, so the result lists nodes layer by layer; an id
        // seen again in a later layer replaces the position but keeps its first slot.
        val nodesById = linkedMapOf<String, PositionedStateNode>()
        val edges = mutableListOf<PositionedTransitionEdge>()
        var yOffset = 0f

        graph.layers.forEach { layer ->
            val ranks = rankNodes(layer)

            ranks.forEach { (rank, nodes) ->
                nodes.forEachIndexed { index, node ->
                    nodesById[node.id] = PositionedStateNode(
                        node = node,
                        x = options.marginX + rank * options.columnGap,
                        y = yOffset + options.marginY + index * options.rowGap,
                    )
                }
            }

            edges.addAll(layer.edges.map { PositionedTransitionEdge(edge = it) })

            // Layer height follows the tallest column, and an empty layer still reserves one row;
            // with defaults and a tallest column of 3, yOffset grows by 96 + 288 + 64 = 448.
            val rows = (ranks.values.maxOfOrNull { it.size } ?: 1).coerceAtLeast(1)
            yOffset += options.marginY * 2 + rows * options.rowGap + options.layerGap
        }

        return StateMachineGraphLayoutResult(
            nodes = nodesById.values.toList(),
            edges = edges,
        )
    }

    // Assigns each node a column by breadth-first distance from entry/any nodes and nodes without incoming edges.
    private fun rankNodes(layer: StateMachineGraphLayer): Map<Int, List<StateNode>> {
        if (layer.nodes.isEmpty()) return emptyMap()
        val nodeIds = layer.nodes.map { it.id }.toSet()
        // Self-loops are ignored, but incoming edges are not limited to this layer's nodes, so any
        // incoming edge stops a node from being seeded as a root.
        val incomingEdges = layer.edges.filterNot { it.fromNodeId == it.toNodeId }.groupBy { it.toNodeId }
        val outgoingEdges = layer.edges
            .filterNot { it.fromNodeId == it.toNodeId }
            .filter { it.fromNodeId in nodeIds && it.toNodeId in nodeIds }
            .groupBy { it.fromNodeId }

        val ranks = mutableMapOf<String, Int>()
        layer.nodes
            .filter { it.type == StateNodeType.Entry || it.type == StateNodeType.Any }
            .forEach { ranks[it.id] = 0 }
        layer.nodes
            .filter { it.id !in ranks }
            .filter { incomingEdges[it.id].orEmpty().isEmpty() }
            .forEach { ranks[it.id] = 0 }

        // Sorting the seed ids makes traversal order, and so the result, repeatable.
        val queue = ArrayDeque(ranks.keys.sorted())
        while (queue.isNotEmpty()) {
            val fromId = queue.removeFirst()
            val fromRank = ranks[fromId] ?: continue
            outgoingEdges[fromId].orEmpty().forEach { edge ->
                val nextRank = fromRank + 1
                val existingRank = ranks[edge.toNodeId]
                // A node is re-queued only when a shorter distance is found, which ends the loop
                // on cycles; seeded roots at rank 0 are never moved right.
                if (existingRank == null || nextRank < existingRank) {
                    ranks[edge.toNodeId] = nextRank
                    queue.addLast(edge.toNodeId)
                }
            }
        }

        // Nodes no root reaches, such as members of a cycle with no entry, fall back to column 0.
        layer.nodes.forEach { ranks.putIfAbsent(it.id, 0) }
        return layer.nodes
            .groupBy { ranks[it.id] ?: 0 }
            .toSortedMap()
            .mapValues { (_, nodes) ->
                nodes.sortedWith(compareBy<StateNode> { sortWeight(it.type) }.thenBy { it.name }.thenBy { it.id })
            }
    }

    /**
     * Puts Entry first and Exit last in a column; the exhaustive when must gain a branch for any
     * new type.
     */
    internal fun sortWeight(type: StateNodeType): Int {
        return when (type) {
            StateNodeType.Entry -> 0
            StateNodeType.Any -> 1
            StateNodeType.Animation -> 2
            StateNodeType.Blend -> 3
            StateNodeType.Unknown -> 4
            StateNodeType.Exit -> 5
        }
    }
}
