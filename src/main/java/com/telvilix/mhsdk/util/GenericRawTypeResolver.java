package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;

/**
 * Finds, at run time, the class that a subclass binds to a type parameter of a generic base
 * class, e.g. for {@code class A extends CallbackX<Foo, Bar>} the parameter T_success resolves to
 * Foo.class.
 */
public class GenericRawTypeResolver {

    /**
     * @param instance     an object of a (possibly anonymous) subclass of the class declaring
     *                     typeVariable
     * @param typeVariable a type parameter of one of instance's superclasses
     * @return the raw class bound to typeVariable, or null when the subclasses leave it unbound
     */
    @Nullable
    public static Class resolve(@NonNull Object instance, @NonNull TypeVariable typeVariable) {
        HashMap<TypeVariable, Type> bindings = new HashMap<>();
        Object declaration = typeVariable.getGenericDeclaration();
        // Stops at the declaring class: the last class read is the one extending it directly,
        // which binds its parameters.
        for (Class<?> c = instance.getClass(); c != null && c != declaration; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            // A raw or non-generic superclass binds nothing.
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            ParameterizedType parameterized = (ParameterizedType) superType;
            TypeVariable[] parameters = ((Class<?>) parameterized.getRawType()).getTypeParameters();
            Type[] arguments = parameterized.getActualTypeArguments();
            // E.g. A extends B<Foo> and B<T> extends C<T>: reading A binds B's T to Foo; reading B
            // binds C's T to B's T, which is replaced by Foo.
            for (int i = 0; i < parameters.length; i++) {
                Type argument = arguments[i];
                // a parameter passed on from the subclass takes what the subclass bound to it
                if (argument instanceof TypeVariable && bindings.containsKey(argument)) {
                    argument = bindings.get(argument);
                }
                bindings.put(parameters[i], argument);
            }
        }
        // Null when the argument is a type variable left unbound or a wildcard, neither of which
        // toRawClass resolves.
        return toRawClass(bindings.get(typeVariable));
    }

    @Nullable
    private static Class toRawClass(@Nullable Type type) {
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class component = toRawClass(((GenericArrayType) type).getGenericComponentType());
            // The array class is taken from a zero-length instance, e.g. List<String>[] gives
            // List[].class.
            return component == null ? null : Array.newInstance(component, 0).getClass();
        }
        return null;
    }
}
