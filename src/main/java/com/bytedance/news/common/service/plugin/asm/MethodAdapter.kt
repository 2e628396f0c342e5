/*
 * Gives ASM method visitors a fixed ASM5 API level and forwards to mv.
 */
package com.bytedance.news.common.service.plugin.asm

import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes

open class MethodAdapter(mv: MethodVisitor) : MethodVisitor(Opcodes.ASM5, mv)
