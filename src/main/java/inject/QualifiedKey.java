/*
 * Value key pairing a type with a qualifier annotation type, usable in hash maps. of() fills in
 * the nested Qualifier marker as the default, and toString leaves that default out.
 */
package inject;

import java.lang.annotation.Annotation;

public final class QualifiedKey<T> {
	public final Class<? extends Annotation> annotationType;
	public final Class<T> type;

	public QualifiedKey(Class<? extends Annotation> annotationType, Class<T> type) {
		this.annotationType = annotationType;
		this.type = type;
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object != null && QualifiedKey.class == object.getClass()) {
			QualifiedKey<?> that = (QualifiedKey)object;
			return this.type.equals(that.type) && this.annotationType.equals(that.annotationType);
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Built from the same two fields that equals compares, so equal keys always hash alike.
		return 31 * this.type.hashCode() + this.annotationType.hashCode();
	}

	@Override
	public final String toString() {
		// Example: of(String.class) prints "java.lang.String"; with Deprecated it prints
		// "@java.lang.Deprecated java.lang.String".
		return this.annotationType == QualifiedKey.Qualifier.class ? this.type.getName() : "@" + this.annotationType.getName() + " " + this.type.getName();
	}

	public static <T> QualifiedKey<T> of(Class<T> type) {
		return new QualifiedKey<>(QualifiedKey.Qualifier.class, type);
	}

	public static @interface Qualifier {}
}
