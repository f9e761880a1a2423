// In-memory stand-in for Cloud Firestore (not the real SDK), used so the app runs and is tested
// without Google services.
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

/**
 * Converts between app values and the stored form: null, String, Boolean, Long, Double, Date,
 * FieldValue (until the write is applied), Map<String, Any?> and List.
 *
 * Objects are read and written through their instance fields (Kotlin backing fields), with Java
 * reflection only. Enums are stored by name; nested objects become maps. Reading needs a no-arg
 * constructor (a data class with a default on every parameter has one): fields absent from the
 * document, null, or of an unusable type keep the constructor's default; unknown keys are ignored.
 */
internal object ObjectMapper {

    fun toStored(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is FieldValue -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Date(value.time)
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to toStored(v) }
        is Collection<*> -> value.map { toStored(it) }
        is Array<*> -> value.map { toStored(it) }
        else -> objectToMap(value)
    }

    /** The content of a set(): a Map, or an object's fields. */
    fun documentData(data: Any): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return toStored(data) as? Map<String, Any?>
            ?: throw IllegalArgumentException("Invalid data. Data must be a Map or an object, not ${data.javaClass.name}.")
    }

    fun updateData(fields: Map<String, Any?>): Map<String, Any?> =
        fields.entries.associateTo(LinkedHashMap()) { (k, v) -> k to toStored(v) }

    /** update(field, value, field2, value2, …) as a map. */
    fun pairs(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> {
        require(more.size % 2 == 0) { "Fields and values must come in pairs." }
        val map = linkedMapOf(field to value)
        for (i in more.indices step 2) {
            val name = more[i] as? String ?: throw IllegalArgumentException("Field names must be Strings.")
            map[name] = more[i + 1]
        }
        return map
    }

    /** Deep copy, so no caller can change what the store holds. */
    fun copyMap(data: Map<String, Any?>): Map<String, Any?> = copy(data, null).asMap()

    /** Deep copy in which every FieldValue.serverTimestamp() becomes [now]. */
    fun resolveTimestamps(data: Map<String, Any?>, now: Date): Map<String, Any?> = copy(data, now).asMap()

    /** Firestore equality: numbers compare by value (1 == 1.0). */
    fun sameValue(a: Any?, b: Any?): Boolean = when {
        a is Long && b is Long -> a == b
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        else -> a == b
    }

    fun <T> toObject(data: Map<String, Any?>, valueType: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return mapToObject(data, valueType) as T
    }

    private fun copy(value: Any?, now: Date?): Any? = when (value) {
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to copy(v, now) }
        is List<*> -> value.map { copy(it, now) }
        is Date -> Date(value.time)
        is FieldValue -> if (now != null) Date(now.time) else value
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    private fun Any?.asMap() = this as Map<String, Any?>

    private fun objectToMap(obj: Any): Map<String, Any?> =
        fieldsOf(obj.javaClass).associateTo(LinkedHashMap()) { f ->
            val v = f.get(obj)
            f.name to if (v == null && hasAnnotation(f, ServerTimestamp::class.java)) FieldValue.serverTimestamp() else toStored(v)
        }

    private fun mapToObject(data: Map<*, *>, cls: Class<*>): Any {
        val constructor = try {
            cls.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${cls.name} does not define a no-argument constructor.")
        }
        constructor.isAccessible = true
        val obj = constructor.newInstance()
        for (f in fieldsOf(cls)) {
            if (!data.containsKey(f.name)) continue
            val v = convert(data[f.name], f.genericType) ?: continue
            f.set(obj, v)
        }
        return obj
    }

    /** [value] converted to [type], or null when it cannot be (the field then keeps its default). */
    private fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        val raw = rawClass(type)
        return when {
            raw == String::class.java -> value as? String
            raw == Int::class.javaPrimitiveType || raw == Int::class.javaObjectType -> (value as? Number)?.toInt()
            raw == Long::class.javaPrimitiveType || raw == Long::class.javaObjectType -> (value as? Number)?.toLong()
            raw == Double::class.javaPrimitiveType || raw == Double::class.javaObjectType -> (value as? Number)?.toDouble()
            raw == Float::class.javaPrimitiveType || raw == Float::class.javaObjectType -> (value as? Number)?.toFloat()
            raw == Short::class.javaPrimitiveType || raw == Short::class.javaObjectType -> (value as? Number)?.toShort()
            raw == Byte::class.javaPrimitiveType || raw == Byte::class.javaObjectType -> (value as? Number)?.toByte()
            raw == Boolean::class.javaPrimitiveType || raw == Boolean::class.javaObjectType -> value as? Boolean
            raw == Date::class.java -> (value as? Date)?.let { Date(it.time) }
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == value }
            raw == Any::class.java -> copy(value, null)
            Set::class.java.isAssignableFrom(raw) ->
                (value as? List<*>)?.mapNotNullTo(LinkedHashSet()) { convert(it, typeArgument(type, 0)) }
            raw.isAssignableFrom(ArrayList::class.java) ->
                (value as? List<*>)?.mapNotNull { convert(it, typeArgument(type, 0)) }
            raw.isAssignableFrom(LinkedHashMap::class.java) ->
                (value as? Map<*, *>)?.entries?.mapNotNull { (k, v) ->
                    convert(v, typeArgument(type, 1))?.let { k.toString() to it }
                }?.toMap(LinkedHashMap())
            value is Map<*, *> -> mapToObject(value, raw)
            else -> null
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds.firstOrNull() ?: Any::class.java)
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java

    /** Instance fields of [cls] and its superclasses, minus static, transient, synthetic and @Exclude ones. */
    private fun fieldsOf(cls: Class<*>): List<Field> {
        val fields = LinkedHashMap<String, Field>()
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                val modifiers = f.modifiers
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || f.isSynthetic || '$' in f.name) continue
                if (f.name in fields || hasAnnotation(f, Exclude::class.java)) continue
                f.isAccessible = true
                fields[f.name] = f
            }
            c = c.superclass
        }
        return fields.values.toList()
    }

    /** On the field itself, or on its getter (getX, or isX for a property named isX). */
    private fun hasAnnotation(f: Field, annotation: Class<out Annotation>): Boolean {
        if (f.isAnnotationPresent(annotation)) return true
        val getters = listOf("get" + f.name.replaceFirstChar { it.uppercaseChar() }, f.name)
        return getters.any { name ->
            runCatching { f.declaringClass.getDeclaredMethod(name) }.getOrNull()?.isAnnotationPresent(annotation) == true
        }
    }
}
