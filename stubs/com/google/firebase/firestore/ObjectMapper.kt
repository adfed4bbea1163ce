// Part of the Firestore stand-in (no counterpart by this name in the real library): converts the
// app's model objects to stored maps and back, by their getters, setters and fields, honouring
// @PropertyName, @ServerTimestamp, @Exclude and @IgnoreExtraProperties.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Field
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

internal object ObjectMapper {

    private class Property(val name: String) {
        var getter: Method? = null
        var setter: Method? = null
        var field: Field? = null
        var excluded = false
        var serverTimestamp = false
    }

    private class Bean(val properties: Map<String, Property>)

    private val beans = ConcurrentHashMap<Class<*>, Bean>()

    // ---- writing -------------------------------------------------------------------------------

    fun toMap(obj: Any): Map<String, Any?> {
        val bean = bean(obj.javaClass)
        val out = LinkedHashMap<String, Any?>()
        for (p in bean.properties.values) {
            if (p.excluded) continue
            val raw: Any? = when {
                p.getter != null -> p.getter!!.invoke(obj)
                p.field != null && Modifier.isPublic(p.field!!.modifiers) -> p.field!!.get(obj)
                else -> continue
            }
            out[p.name] = if (raw == null && p.serverTimestamp) FieldValue.serverTimestamp() else Values.normalize(raw)
        }
        return out
    }

    // ---- reading -------------------------------------------------------------------------------

    fun <T> toObject(data: Map<String, Any?>, clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return convert(data, clazz, clazz.name) as T
    }

    private fun <T> newInstance(clazz: Class<T>): T {
        val ctor = try {
            clazz.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${clazz.name} does not define a no-argument constructor.")
        }
        ctor.isAccessible = true
        return ctor.newInstance()
    }

    private fun populate(data: Map<String, Any?>, clazz: Class<*>, where: String): Any {
        val obj = newInstance(clazz)
        val bean = bean(clazz)
        for ((key, value) in data) {
            // Unknown stored fields are skipped silently; the real mapper logs a warning for each
            // one unless the class is marked @IgnoreExtraProperties.
            val p = bean.properties[key] ?: continue // extra stored fields are skipped
            if (p.excluded) continue
            val setter = p.setter
            val field = p.field
            if (setter != null) {
                val type = setter.genericParameterTypes[0]
                val converted = convert(value, type, "$where.$key")
                if (converted == null && setter.parameterTypes[0].isPrimitive) continue
                setter.invoke(obj, converted)
            } else if (field != null) {
                val converted = convert(value, field.genericType, "$where.$key")
                if (converted == null && field.type.isPrimitive) continue
                field.isAccessible = true
                field.set(obj, converted)
            }
        }
        return obj
    }

    private fun fail(where: String, value: Any?, type: Type): Nothing =
        throw RuntimeException(
            "Could not deserialize object. Failed to convert value of type " +
                "${value?.javaClass?.name} to ${type.typeName} (found in field '$where')"
        )

    @Suppress("UNCHECKED_CAST")
    private fun convert(value: Any?, type: Type, where: String): Any? {
        if (value == null) return null
        when (type) {
            is ParameterizedType -> {
                val raw = type.rawType as Class<*>
                return when {
                    Map::class.java.isAssignableFrom(raw) -> {
                        val map = value as? Map<*, *> ?: fail(where, value, type)
                        val valueType = type.actualTypeArguments[1]
                        val out = HashMap<String, Any?>()
                        for ((k, v) in map) out[k as String] = convert(v, valueType, "$where.$k")
                        out
                    }
                    Collection::class.java.isAssignableFrom(raw) || raw == Iterable::class.java -> {
                        val list = value as? List<*> ?: fail(where, value, type)
                        val elementType = type.actualTypeArguments[0]
                        val out: MutableCollection<Any?> = if (Set::class.java.isAssignableFrom(raw)) LinkedHashSet() else ArrayList()
                        list.forEachIndexed { i, v -> out.add(convert(v, elementType, "$where[$i]")) }
                        out
                    }
                    else -> convert(value, raw, where)
                }
            }
            is WildcardType -> return convert(value, type.upperBounds.firstOrNull() ?: Any::class.java, where)
            is TypeVariable<*> -> return convert(value, type.bounds.firstOrNull() ?: Any::class.java, where)
            is GenericArrayType -> fail(where, value, type)
        }
        val clazz = type as Class<*>
        return when {
            clazz == Any::class.java -> Values.deepCopy(value)
            clazz == String::class.java -> value as? String ?: fail(where, value, type)
            clazz == java.lang.Boolean::class.java || clazz == java.lang.Boolean.TYPE ->
                value as? Boolean ?: fail(where, value, type)
            clazz == java.lang.Long::class.java || clazz == java.lang.Long.TYPE ->
                (value as? Number ?: fail(where, value, type)).toLong()
            // Out-of-range numbers wrap silently through toInt(); the real mapper throws when a
            // value does not fit in 32 bits.
            clazz == java.lang.Integer::class.java || clazz == java.lang.Integer.TYPE ->
                (value as? Number ?: fail(where, value, type)).toInt()
            clazz == java.lang.Double::class.java || clazz == java.lang.Double.TYPE ->
                (value as? Number ?: fail(where, value, type)).toDouble()
            clazz == java.lang.Float::class.java || clazz == java.lang.Float.TYPE ->
                (value as? Number ?: fail(where, value, type)).toFloat()
            // Short and Byte targets are accepted here; the real mapper refuses to deserialize to
            // short or byte.
            clazz == java.lang.Short::class.java || clazz == java.lang.Short.TYPE ->
                (value as? Number ?: fail(where, value, type)).toShort()
            clazz == java.lang.Byte::class.java || clazz == java.lang.Byte.TYPE ->
                (value as? Number ?: fail(where, value, type)).toByte()
            clazz == Number::class.java -> value as? Number ?: fail(where, value, type)
            clazz == Date::class.java -> when (value) {
                is Timestamp -> value.toDate()
                is Date -> Date(value.time)
                else -> fail(where, value, type)
            }
            clazz == Timestamp::class.java -> when (value) {
                is Timestamp -> value
                is Date -> Timestamp(value)
                else -> fail(where, value, type)
            }
            clazz == DocumentReference::class.java -> value as? DocumentReference ?: fail(where, value, type)
            clazz.isEnum -> {
                val name = value as? String ?: fail(where, value, type)
                clazz.enumConstants.firstOrNull { (it as Enum<*>).name == name }
                    ?: throw RuntimeException("Could not deserialize object. Could not find enum value of ${clazz.name} for value \"$name\" (found in field '$where')")
            }
            Map::class.java.isAssignableFrom(clazz) -> {
                if (value !is Map<*, *>) fail(where, value, type)
                Values.deepCopy(value)
            }
            Collection::class.java.isAssignableFrom(clazz) || clazz == Iterable::class.java -> {
                if (value !is List<*>) fail(where, value, type)
                val copy = Values.deepCopy(value) as List<Any?>
                if (Set::class.java.isAssignableFrom(clazz)) LinkedHashSet(copy) else copy
            }
            clazz.isArray || clazz.isPrimitive || clazz.isInterface -> fail(where, value, type)
            else -> {
                val map = value as? Map<String, Any?> ?: fail(where, value, type)
                populate(map, clazz, where)
            }
        }
    }

    // ---- bean introspection --------------------------------------------------------------------

    private fun decapitalize(s: String): String =
        if (s.isEmpty()) s else s.substring(0, 1).lowercase() + s.substring(1)

    private fun bean(clazz: Class<*>): Bean = beans.getOrPut(clazz) { introspect(clazz) }

    private fun introspect(clazz: Class<*>): Bean {
        // Instance fields of the class and its superclasses, by their own name.
        val fields = LinkedHashMap<String, Field>()
        var c: Class<*>? = clazz
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                fields.putIfAbsent(f.name, f)
            }
            c = c.superclass
        }

        // The backing field of an accessor named prefix + base ("getFoo", "isFoo", "setFoo").
        fun backingField(base: String, booleanStyle: Boolean): Field? {
            if (booleanStyle) fields["is$base"]?.let { return it }
            return fields[decapitalize(base)] ?: fields[base]
        }

        val properties = LinkedHashMap<String, Property>()
        val claimedFields = HashSet<Field>()

        fun property(name: String) = properties.getOrPut(name) { Property(name) }

        fun annotated(p: Property, m: Method?, f: Field?) {
            if (m?.isAnnotationPresent(Exclude::class.java) == true || f?.isAnnotationPresent(Exclude::class.java) == true) p.excluded = true
            // The property's type is not checked here; the real mapper throws when a
            // @ServerTimestamp property is not a Date or Timestamp.
            if (m?.isAnnotationPresent(ServerTimestamp::class.java) == true || f?.isAnnotationPresent(ServerTimestamp::class.java) == true) p.serverTimestamp = true
        }

        val methods = clazz.methods.filter {
            !Modifier.isStatic(it.modifiers) && it.declaringClass != Any::class.java && !it.isBridge && !it.isSynthetic
        }

        for (m in methods) {
            if (m.parameterCount != 0 || m.returnType == Void.TYPE) continue
            val base = when {
                m.name.startsWith("get") && m.name.length > 3 -> m.name.substring(3)
                m.name.startsWith("is") && m.name.length > 2 &&
                    (m.returnType == java.lang.Boolean.TYPE || m.returnType == java.lang.Boolean::class.java) -> m.name.substring(2)
                else -> continue
            }
            if (!base[0].isUpperCase() && !base[0].isDigit()) continue
            val field = backingField(base, m.name.startsWith("is"))
            val name = m.getAnnotation(PropertyName::class.java)?.value
                ?: field?.getAnnotation(PropertyName::class.java)?.value
                ?: decapitalize(base)
            val p = property(name)
            // When two getters map to the same name, the first one listed wins here; the real
            // mapper throws on such a conflict.
            if (p.getter == null) p.getter = m
            if (field != null && p.field == null) { p.field = field; claimedFields.add(field) }
            annotated(p, m, field)
        }

        for (m in methods) {
            if (m.parameterCount != 1 || !m.name.startsWith("set") || m.name.length <= 3) continue
            val base = m.name.substring(3)
            if (!base[0].isUpperCase() && !base[0].isDigit()) continue
            val paramType = m.parameterTypes[0]
            val field = backingField(base, paramType == java.lang.Boolean.TYPE || paramType == java.lang.Boolean::class.java)
            val name = m.getAnnotation(PropertyName::class.java)?.value
                ?: field?.getAnnotation(PropertyName::class.java)?.value
                ?: decapitalize(base)
            val p = property(name)
            if (p.setter == null) p.setter = m
            if (field != null && p.field == null) { p.field = field; claimedFields.add(field) }
            annotated(p, m, field)
        }

        // Public fields that no accessor covers are properties of their own.
        for (f in fields.values) {
            if (f in claimedFields || !Modifier.isPublic(f.modifiers)) continue
            val name = f.getAnnotation(PropertyName::class.java)?.value ?: f.name
            val p = property(name)
            if (p.field == null) p.field = f
            annotated(p, null, f)
        }
        return Bean(properties)
    }
}
