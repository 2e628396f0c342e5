/*
 * Rewrites a class so that its findService method returns fixed service implementations. Every
 * method passes through unchanged except those named findService, which MethodInjector wraps. On
 * visitCode, MethodInjector puts one compare-and-return block per serviceAndImpl entry, in map
 * order, ahead of the method's own body, so the original code runs only when no entry matches.
 */
package com.bytedance.news.common.service.plugin.asm

import com.bytedance.news.common.service.plugin.ServiceImplInfo
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.Label
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type

class ServiceFinderClassAdapter constructor(
        cv: ClassVisitor,
        private val serviceAndImpl: Map<String, ServiceImplInfo>
) : ClassAdapter(cv) {
    override fun visitMethod(access: Int, name: String, desc: String, signature: String?, exceptions: Array<out String>?): MethodVisitor {
        val mv = super.visitMethod(access, name, desc, signature, exceptions)
        return if ("findService" == name) {
            MethodInjector(mv, serviceAndImpl)
        } else {
            mv
        }
    }

    private class MethodInjector constructor(
            mv: MethodVisitor,
            private val serviceAndImpl: Map<String, ServiceImplInfo>
    ) : MethodAdapter(mv) {
        override fun visitCode() {
            super.visitCode()
            for ((key, value) in serviceAndImpl) {
                // Emits: if (arg0 == Service.class) return <new implementation>;
                mv.run {
                    val service = key
                    val serviceImplInfo = value

                    // Local slot 0 is compared by reference with a class constant built from the
                    // key's internal name, e.g. com/a/IFoo becomes Lcom/a/IFoo;.
                    this.visitVarInsn(Opcodes.ALOAD, 0)
                    this.visitLdcInsn(Type.getType(String.format("L%s;", service)))
                    val label = Label()
                    this.visitJumpInsn(Opcodes.IF_ACMPNE, label)
                    val label1 = Label()
                    this.visitLabel(label1)

                    val constructorName = serviceImplInfo.constructorName
                    // A null constructorName means the instance comes from the no-arg constructor;
                    // otherwise a static method on owner with descriptor desc supplies the
                    // instance.
                    if (constructorName == null) {
                        this.visitTypeInsn(Opcodes.NEW, serviceImplInfo.className)
                        this.visitInsn(Opcodes.DUP)
                        this.visitMethodInsn(Opcodes.INVOKESPECIAL, serviceImplInfo.className, "<init>", "()V", false)
                        println(String.format("Inject service %s -> new %s() ", service, serviceImplInfo.className))
                    } else {
                        this.visitMethodInsn(Opcodes.INVOKESTATIC, serviceImplInfo.owner, serviceImplInfo.constructorName, serviceImplInfo.desc, false)
                        println(String.format("Inject service %s -> %s.%s() ", service, serviceImplInfo.className, serviceImplInfo.constructorName))
                    }

                    this.visitInsn(Opcodes.ARETURN)
                    this.visitLabel(label)
                    // The jump target needs a stack map frame; F_SAME fits because each block
                    // leaves the locals unchanged and the stack empty.
                    this.visitFrame(Opcodes.F_SAME, 0, null, 0, null)
                }
            }
        }
    }

}
