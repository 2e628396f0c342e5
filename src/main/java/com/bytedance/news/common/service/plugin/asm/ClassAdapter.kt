/*
 * Gives ASM class visitors a fixed ASM5 API level and forwards to cv.
 */
package com.bytedance.news.common.service.plugin.asm

import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.Opcodes

open class ClassAdapter(cv: ClassVisitor) : ClassVisitor(Opcodes.ASM5, cv)
