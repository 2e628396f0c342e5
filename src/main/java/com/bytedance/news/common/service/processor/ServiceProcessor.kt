/*
 * Generates a proxy class at compile time for each @ServiceImpl class and each IService-derived
 * interface it implements. process filters each annotated class's direct interfaces through
 * isSubtypeOfType. It reports an error when an interface reaches IService only indirectly or when
 * no interface qualifies, then calls buildProxy for each kept interface. buildProxy writes a Java
 * source in the interface's package, implementing IServiceProxy of that interface. Its newInstance
 * builds the implementation through the no-arg constructor or the single @ServiceImplFactory
 * method, and its collectService records the interface-to-implementation name pair.
 */
package com.bytedance.news.common.service.processor

import com.bytedance.news.common.service.manager.IService
import com.bytedance.news.common.service.manager.IServiceProxy
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.bytedance.news.common.service.manager.annotation.ServiceImplFactory
import com.google.auto.service.AutoService
import com.squareup.javapoet.ClassName
import com.squareup.javapoet.CodeBlock
import com.squareup.javapoet.JavaFile
import com.squareup.javapoet.MethodSpec
import com.squareup.javapoet.ParameterSpec
import com.squareup.javapoet.ParameterizedTypeName
import com.squareup.javapoet.TypeName
import com.squareup.javapoet.TypeSpec
import java.io.IOException
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.Filer
import javax.annotation.processing.Messager
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.Processor
import javax.annotation.processing.RoundEnvironment
import javax.annotation.processing.SupportedOptions
import javax.annotation.processing.SupportedSourceVersion
import javax.lang.model.SourceVersion
import javax.lang.model.element.Element
import javax.lang.model.element.ExecutableElement
import javax.lang.model.element.Modifier
import javax.lang.model.element.TypeElement
import javax.lang.model.type.DeclaredType
import javax.lang.model.type.TypeKind
import javax.lang.model.type.TypeMirror
import javax.lang.model.util.Elements
import javax.tools.Diagnostic

@AutoService(Processor::class)
@SupportedOptions
@SupportedSourceVersion(SourceVersion.RELEASE_7)
class ServiceProcessor : AbstractProcessor() {

    /**
     * Set in init, which the processing framework calls before any process round; reading them
     * earlier throws because they are lateinit.
     */
    private lateinit var elementUtils: Elements
    private lateinit var filer: Filer
    private lateinit var logger: Messager

    override fun init(processingEnvironment: ProcessingEnvironment) {
        super.init(processingEnvironment)
        elementUtils = processingEnvironment.elementUtils
        filer = processingEnvironment.filer
        logger = processingEnvironment.messager
    }

    /**
     * Returning true claims the ServiceImpl annotation, so later processors are not offered it.
     */
    override fun process(elements: MutableSet<out TypeElement>, roundEnvironment: RoundEnvironment): Boolean {
        roundEnvironment.getElementsAnnotatedWith(ServiceImpl::class.java).forEach {
            if (it is TypeElement) {
                val interfaces: List<TypeMirror> = it.interfaces
                        .filter { mirror ->
                            val countWrapper = IntegerWrapper()
                            val subtypeOfType = isSubtypeOfType(mirror, IService::class.java.name, countWrapper, 0)
                            if (subtypeOfType && countWrapper.value > 1) {
                                logError("$mirror should extends from IService directly!!!")
                            }
                            subtypeOfType
                        }
                // Only the implements clause is checked, so a service inherited through a
                // superclass ends up here.
                if (interfaces.isEmpty()) {
                    logError("${it.qualifiedName} must implement an interface extends from IService!!!")
                }

                interfaces.forEach { typeMirror ->
                    buildProxy(typeMirror, it)
                }
            }
        }
        return true
    }

    private fun buildProxy(ifs: TypeMirror, element: TypeElement) {
        val service = (ifs as DeclaredType).asElement() as TypeElement
        // The proxy goes into the service interface's package, not the implementation's.
        val packageName = elementUtils.getPackageOf(service).qualifiedName.toString()
        val serviceName = service.simpleName.toString()

        val instantiateCodeBuilder = CodeBlock.builder()

        // Any enclosed member with @ServiceImplFactory counts, whether method, field or
        // constructor, so the checks below decide validity.
        val declaredConstructors: List<Element> = element.enclosedElements.filter {
            it.getAnnotation(ServiceImplFactory::class.java) != null
        }

        if (declaredConstructors.isEmpty()) {
            instantiateCodeBuilder.addStatement("return new \$L()", element.qualifiedName)
        } else if (declaredConstructors.size == 1) {
            declaredConstructors.first().apply {
                when (this) {
                    is ExecutableElement -> {
                        // A valid factory is public, static, takes no arguments and returns
                        // exactly the implementation type. For example, public static FooImpl
                        // create() in com.a.FooImpl gives return com.a.FooImpl.create();.
                        if (this.modifiers.contains(Modifier.PUBLIC)
                                && this.modifiers.contains(Modifier.STATIC)
                                && this.parameters.size == 0
                                && this.returnType.toString() == element.qualifiedName.toString()) {
                            instantiateCodeBuilder.addStatement("return \$L.\$L()", element.qualifiedName, this.simpleName.toString())
                        } else {
                            logError("Invalid service constructor")
                        }
                    }
                    else -> {
                        logError("$this must be a method !!!")
                    }
                }
            }
        } else {
            // After any of these errors newInstance gets an empty body, but the ERROR diagnostic
            // already fails the compilation.
            logError("Invalid constructor size = ${declaredConstructors.size} valid size = 1!!!")
        }

        val newInstanceMethod = MethodSpec.methodBuilder("newInstance")
                .addAnnotation(Override::class.java)
                .addModifiers(Modifier.PUBLIC)
                .returns(TypeName.get(ifs))
                .addCode(instantiateCodeBuilder.build())
                .build()

        val collectServiceCodeBuilder = CodeBlock.builder()
        // Maps the interface's qualified name to the implementation name, e.g. "com.a.IFoo" ->
        // "com.a.FooImpl".
        collectServiceCodeBuilder.addStatement("services.put(\$S,\$S)", service.qualifiedName, element.qualifiedName)

        val collectServiceParamSpec = ParameterSpec.builder(
                ParameterizedTypeName.get(Map::class.java, String::class.java, String::class.java), "services")
                .build()

        val collectServiceMethodSpec = MethodSpec.methodBuilder("collectService")
                .addAnnotation(Override::class.java)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(collectServiceParamSpec)
                .addCode(collectServiceCodeBuilder.build())
                .build()

        val className = ClassName.get(IServiceProxy::class.java)
        // Parameterizing by the service type makes newInstance return that interface, matching its
        // returns clause.
        val parameterizedTypeName = ParameterizedTypeName.get(className, TypeName.get(ifs))

        // For service com.a.IFoo the generated class is com.a.IFoo__ServiceProxy.
        val javaFile = JavaFile.builder(
                packageName,
                TypeSpec.classBuilder("${serviceName}__ServiceProxy")
                        .addModifiers(Modifier.PUBLIC)
                        .addSuperinterface(parameterizedTypeName)
                        .addMethod(newInstanceMethod)
                        .addMethod(collectServiceMethodSpec)
                        .build())
                .build()
        // A second implementation of the same service targets the same file name; the Filer
        // refuses to create a file twice and throws an IOException, which is reported here.
        try {
            javaFile.writeTo(filer)
        } catch (e: IOException) {
            logError("Failed to write ${serviceName}__ServiceProxy for ${element.qualifiedName}: ${e.message}")
        }
    }

    override fun getSupportedAnnotationTypes(): MutableSet<String> {
        return mutableSetOf(ServiceImpl::class.java.canonicalName)
    }

    private fun logError(msg: String) {
        logger.printMessage(Diagnostic.Kind.ERROR, msg)
    }

    private fun logInfo(msg: String) {
        logger.printMessage(Diagnostic.Kind.WARNING, msg)
    }

    /**
     * A mutable int box that lets the recursive isSubtypeOfType hand its depth back to the caller.
     */
    class IntegerWrapper {
        var value: Int = 0
    }

    /**
     * Walks supertypes depth-first, superclass before interfaces, comparing each type's string
     * form with otherType; deepth counts steps from the starting type.
     */
    private fun isSubtypeOfType(typeMirror: TypeMirror, otherType: String, count: IntegerWrapper, deepth: Int): Boolean {
        // This is written on every call, including failed branches, so it is meaningful only when
        // true is returned: the matching call writes it last and every caller returns at once.
        count.value = deepth
        if (otherType == typeMirror.toString()) {
            return true
        }
        // Non-declared kinds, such as the NONE superclass of an interface or of Object, end that
        // branch.
        if (typeMirror.kind != TypeKind.DECLARED) {
            return false
        }
        val declaredType = typeMirror as DeclaredType
        var typeArguments = declaredType.typeArguments
        // Generic types are also compared in wildcard form, e.g. java.util.Map<String,Integer> is
        // checked as java.util.Map<?,?>.
        if (typeArguments.size > 0) {
            val builder = StringBuilder(declaredType.asElement().toString())
            builder.append('<')
            for (i in 0 until typeArguments.size) {
                if (i > 0) {
                    builder.append(',')
                }
                builder.append('?')
            }
            builder.append('>')
            if (builder.toString() == otherType) {
                return true
            }
        }
        val element = declaredType.asElement()
        if (element is TypeElement) {
            val superType = (element as TypeElement).superclass
            if (isSubtypeOfType(superType, otherType, count, deepth + 1)) {
                return true
            }
            val interfaceType = element.interfaces
            for (type in interfaceType) {
                if (isSubtypeOfType(type, otherType, count, deepth + 1)) {
                    return true
                }
            }
        }
        return false
    }
}
