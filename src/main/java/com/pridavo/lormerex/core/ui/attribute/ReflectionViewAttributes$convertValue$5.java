package com.pridavo.lormerex.core.ui.attribute;

import kotlin.jvm.functions.Function1;

/** ReflectionViewAttributes' conversion of a text value to a drawable, through its resource parser. */
final class ReflectionViewAttributes$convertValue$5 implements Function1<String, Object> {
    private final ReflectionViewAttributes attributes;

    ReflectionViewAttributes$convertValue$5(ReflectionViewAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    public Object invoke(String value) {
        return attributes.getResourceParser().parseDrawable(attributes.getView(), value);
    }
}
