/*
 * Names the three input kinds code generation distinguishes: Bool, Number and Trigger.
 */
package com.welraria.rivestudio.core.codegen

enum class CodeGenInputType {
    Bool,
    Number,
    Trigger,
}
