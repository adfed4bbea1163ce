// Stand-in for Firestore's mapping annotations (com.google.firebase.firestore.PropertyName,
// ServerTimestamp, IgnoreExtraProperties, Exclude), read by the stand-in's object mapper.
package com.google.firebase.firestore

/** Names the stored field for a getter, setter or field. */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FUNCTION, AnnotationTarget.FIELD
)
annotation class PropertyName(val value: String)

/** A Date or Timestamp property written as null is filled with the time of the write. */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FUNCTION, AnnotationTarget.FIELD
)
annotation class ServerTimestamp

/** Stored fields the class has no property for are skipped when reading. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

/** The property is neither written nor read. */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FUNCTION, AnnotationTarget.FIELD
)
annotation class Exclude
