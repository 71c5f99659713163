/*
 * Checks a motion JSON export against a fixed list of structural rules and returns a report of the
 * outcome. The text is parsed once by MiniMotionJsonParser, and each rule then appends one named
 * PASS or FAIL entry to a shared list. The order of the entries in the report follows the order in
 * which the rules run. The overall status is FAIL if any entry failed. The private lookup helpers
 * at the bottom return null or an empty list when a key is missing or holds the wrong type, so the
 * checks treat a missing field and a wrongly typed field the same way.
 */
package com.welraria.rivestudio.core.motion

object JoyousMotionValidator {
    const val SCHEMA_VERSION = "joyous-motion-v1"

    fun validate(json: String): JoyousMotionValidationReport {
        // Any Throwable thrown while parsing ends validation at once, with a report holding a
        // single json.parse failure and no metadata.
        val root = try {
            MiniMotionJsonParser(json).parseObject()
        } catch (error: Throwable) {
            return JoyousMotionValidationReport(
                status = JoyousMotionValidationStatus.FAIL,
                schemaVersion = null,
                kind = null,
                boneCount = null,
                frameCount = null,
                checks = listOf(
                    JoyousMotionValidationCheck(
                        id = "json.parse",
                        status = JoyousMotionValidationStatus.FAIL,
                        message = error.message ?: error.javaClass.simpleName
                    )
                )
            )
        }
        val checks = mutableListOf<JoyousMotionValidationCheck>()
        // This local helper closes over checks, so every call adds exactly one entry, including
        // when pass is true.
        fun check(id: String, pass: Boolean, message: String) {
            checks += JoyousMotionValidationCheck(
                id = id,
                status = if (pass) JoyousMotionValidationStatus.PASS else JoyousMotionValidationStatus.FAIL,
                message = message
            )
        }

        val schemaVersion = root.string("schemaVersion")
        val kind = root.string("kind")
        check("schema.version", schemaVersion == SCHEMA_VERSION, "schemaVersion is $SCHEMA_VERSION.")
        check("kind", kind == "joyous.motion.skeleton", "kind is joyous.motion.skeleton.")

        val source = root.obj("source")
        check("source", source != null, "source metadata exists.")
        // When source is missing, the safe call yields null and isNullOrBlank is true, so one
        // missing object fails both this check and the one above.
        check("source.fileName", !source?.string("fileName").isNullOrBlank(), "source.fileName exists.")

        val export = root.obj("export")
        val declaredFrameCount = export?.int("frameCount")
        val declaredSampleFps = export?.num("sampleFps")
        check("export", export != null, "export parameters exist.")
        // A zero or negative rate fails, as does a missing one; for example, 0.0 fails and 0.5
        // passes.
        check("export.sampleFps", declaredSampleFps != null && declaredSampleFps > 0, "sampleFps is greater than 0.")
        // The value goes through int(), which truncates, so a declared 2.9 counts as 2 here and in
        // the frames comparison below.
        check("export.frameCount", declaredFrameCount != null && declaredFrameCount > 0, "frameCount is greater than 0.")

        val artboard = root.obj("artboard")
        check("artboard", artboard != null, "artboard metadata exists.")
        check("artboard.name", !artboard?.string("name").isNullOrBlank(), "artboard.name exists.")

        val animation = root.obj("animation")
        check("animation", animation != null, "animation metadata exists.")
        check("animation.name", !animation?.string("name").isNullOrBlank(), "animation.name exists.")

        val stateMachines = root.array("stateMachines")
        // array() gives an empty list for a missing key, which would let the all-checks below pass
        // on nothing, so this check tests the raw value's type instead.
        check("stateMachines", root["stateMachines"] is MotionJsonValue.Arr, "stateMachines array exists.")
        // An empty array passes. Any element that is not an object fails the whole check.
        val stateMachinesHaveRequiredFields = stateMachines.all { value ->
            val stateMachine = value.asObject() ?: return@all false
            stateMachine.int("index") != null &&
                !stateMachine.string("name").isNullOrBlank() &&
                stateMachine.containsKey("inputs") &&
                stateMachine.containsKey("events") &&
                stateMachine.containsKey("layers")
        }
        check("stateMachines.requiredFields", stateMachinesHaveRequiredFields, "Every state machine has index, name, inputs, events, and layers.")
        val stateMachineLayersHaveRequiredFields = stateMachines.all { stateMachineValue ->
            val layers = stateMachineValue.asObject()?.array("layers").orEmpty()
            layers.all { layerValue ->
                val layer = layerValue.asObject() ?: return@all false
                layer.int("index") != null && layer.containsKey("nodes") && layer.containsKey("edges")
            }
        }
        check("stateMachines.layers.requiredFields", stateMachineLayersHaveRequiredFields, "Every state machine layer has index, nodes, and edges.")

        val skeleton = root.obj("skeleton")
        val declaredBoneCount = skeleton?.int("boneCount")
        val nodes = skeleton?.array("nodes").orEmpty()
        val rootIds = skeleton?.array("rootIds").orEmpty()
        val bones = skeleton?.array("bones").orEmpty()
        val frames = root.array("frames")

        check("skeleton", skeleton != null, "skeleton exists.")
        check("skeleton.nodes", nodes.isNotEmpty(), "skeleton.nodes is not empty.")
        check("skeleton.rootIds", rootIds.isNotEmpty(), "skeleton.rootIds is not empty.")
        check("skeleton.bones", bones.isNotEmpty(), "skeleton.bones is not empty.")
        // All three counts must agree; for example, boneCount 3 with three bones but two nodes
        // fails.
        check(
            "skeleton.boneCount",
            declaredBoneCount != null && declaredBoneCount == bones.size && declaredBoneCount == nodes.size,
            "skeleton.boneCount matches nodes and bones array sizes."
        )
        check("frames", frames.isNotEmpty(), "frames is not empty.")
        check(
            "frames.frameCount",
            declaredFrameCount != null && declaredFrameCount == frames.size,
            "export.frameCount matches frames array size."
        )
        // The null and emptiness guards stop this from passing vacuously. A frame without a bones
        // array counts as zero bones, so it passes only when the declared count is 0.
        val everyFrameHasExpectedBones = declaredBoneCount != null && frames.isNotEmpty() && frames.all { frameValue ->
            val frame = frameValue.asObject() ?: return@all false
            val frameBones = frame.array("bones")
            frameBones.size == declaredBoneCount
        }
        check("frames.bones", everyFrameHasExpectedBones, "Every frame has the declared number of bones.")

        // An empty bones list passes here; skeleton.bones is the check that reports the emptiness.
        val bonesHaveRequiredFields = bones.all { value ->
            val bone = value.asObject() ?: return@all false
            bone.int("id") != null &&
                !bone.string("name").isNullOrBlank() &&
                bone.int("parentId") != null &&
                bone.num("length") != null &&
                bone.obj("rest") != null
        }
        check("bones.requiredFields", bonesHaveRequiredFields, "Every bone has id, name, parentId, length, and rest.")

        // Beyond the bone fields, each node's type must equal the exact string bone, and
        // childrenIds only has to be present, of any type.
        val nodesHaveRequiredFields = nodes.all { value ->
            val node = value.asObject() ?: return@all false
            node.int("id") != null &&
                node.string("type") == "bone" &&
                !node.string("name").isNullOrBlank() &&
                !node.string("path").isNullOrBlank() &&
                node.int("parentId") != null &&
                node.containsKey("childrenIds") &&
                node.int("depth") != null &&
                node.num("length") != null &&
                node.obj("rest") != null
        }
        check("nodes.requiredFields", nodesHaveRequiredFields, "Every node has id, type, name, path, parentId, childrenIds, depth, length, and rest.")

        val status = if (checks.any { it.status == JoyousMotionValidationStatus.FAIL }) {
            JoyousMotionValidationStatus.FAIL
        } else {
            JoyousMotionValidationStatus.PASS
        }
        // The report repeats the declared values even when their checks failed, so boneCount and
        // frameCount are not confirmed counts.
        return JoyousMotionValidationReport(
            status = status,
            schemaVersion = schemaVersion,
            kind = kind,
            boneCount = declaredBoneCount,
            frameCount = declaredFrameCount,
            checks = checks
        )
    }
}

private fun Map<String, MotionJsonValue>.string(key: String): String? = (this[key] as? MotionJsonValue.Str)?.value

private fun Map<String, MotionJsonValue>.num(key: String): Double? = (this[key] as? MotionJsonValue.Num)?.value

/**
 * Double.toInt truncates toward zero and clamps out-of-range values, so 1.7 gives 1 and a huge
 * number gives Int.MAX_VALUE.
 */
private fun Map<String, MotionJsonValue>.int(key: String): Int? = num(key)?.toInt()

private fun Map<String, MotionJsonValue>.obj(key: String): Map<String, MotionJsonValue>? = (this[key] as? MotionJsonValue.Obj)?.value

private fun Map<String, MotionJsonValue>.array(key: String): List<MotionJsonValue> = (this[key] as? MotionJsonValue.Arr)?.value.orEmpty()

private fun MotionJsonValue.asObject(): Map<String, MotionJsonValue>? = (this as? MotionJsonValue.Obj)?.value
