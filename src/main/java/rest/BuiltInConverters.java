/*
 * Supplies the built-in body converters for the Retrofit converter chain. Request bodies that are
 * already RequestBody types pass through unchanged. Response converters are chosen by the declared
 * return type: raw ResponseBody (streamed or fully buffered), Void, or Unit. Any other type gets
 * null. Each converter is a stateless singleton reached through its INSTANCE field.
 */
package rest;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import common.Unit;
import http.Streaming;

public final class BuiltInConverters extends Converter.Factory {
    /**
     * Starts true and is set false the first time resolving Unit throws NoClassDefFoundError, so
     * later calls skip the Unit check entirely.
     */
    public boolean kotlinAvailable = true;

    @Override
    public final Converter requestBodyConverter(Type type) {
        // Compares the raw type, so parameterized types and any subclass of RequestBody also
        // match.
        if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
            return RequestBodyConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotationArr, Retrofit retrofit) {
        if (type == ResponseBody.class) {
            // With @Streaming the body is returned unread, so the caller consumes the live stream.
            // Otherwise it is read fully into memory first.
            return Utils.isAnnotationPresent(annotationArr, Streaming.class) ? IdentityResponseConverter.INSTANCE : BufferedResponseConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidResponseConverter.INSTANCE;
        }
        if (this.kotlinAvailable) {
            try {
                // Referencing Unit.class can throw NoClassDefFoundError when that class cannot be
                // loaded. The catch records this and falls through to return null.
                return type == Unit.class ? UnitResponseConverter.INSTANCE : null;
            } catch (NoClassDefFoundError unused) {
                kotlinAvailable = false;
            }
        }
        return null;
    }

    public static final class IdentityResponseConverter implements Converter<ResponseBody, ResponseBody> {
        public static final IdentityResponseConverter INSTANCE = new IdentityResponseConverter();

        @Override
        public ResponseBody convert(ResponseBody responseBody) {
            return responseBody;
        }
    }

    public static final class BufferedResponseConverter implements Converter<ResponseBody, ResponseBody> {
        public static final BufferedResponseConverter INSTANCE = new BufferedResponseConverter();

        @Override
        public ResponseBody convert(ResponseBody body) throws IOException {
            try {
                Buffer buffer = new Buffer();
                // Reads the entire source into memory, then builds a new body with the same
                // content type and length. The finally closes the original even when reading
                // fails.
                body.source().readAll(buffer);
                return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
            } finally {
                body.close();
            }
        }
    }

    public static final class VoidResponseConverter implements Converter<ResponseBody, Void> {
        public static final VoidResponseConverter INSTANCE = new VoidResponseConverter();

        @Override
        public Void convert(ResponseBody value) throws IOException {
            // Nothing is read. The body is only closed to release it, since a Void result carries
            // no value.
            value.close();
            return null;
        }
    }

    public static final class UnitResponseConverter implements Converter<ResponseBody, Unit> {
        public static final UnitResponseConverter INSTANCE = new UnitResponseConverter();

        @Override
        public Unit convert(ResponseBody value) throws IOException {
            value.close();
            // Same as the Void case, but returns the Unit singleton instead of null.
            return Unit.INSTANCE;
        }
    }

    public static final class RequestBodyConverter implements Converter<RequestBody, RequestBody> {
        public static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

        @Override
        public RequestBody convert(RequestBody value) {
            return value;
        }
    }

    public static final class ToStringConverter implements Converter<Object, String> {
        public static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) {
            // A null value throws NullPointerException here, because toString is called on it
            // directly.
            return value.toString();
        }
    }
}
