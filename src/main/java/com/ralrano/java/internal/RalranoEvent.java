/*
 * An event for the game service: a name plus named int values, serialized under the JSON keys
 * eventName and fieldsAndValues. A plain instance gets both from the two-argument constructor. A
 * subclass instead declares a String field marked @EventName and int fields marked @FieldName.
 * send and sendInBackground read those fields by reflection before passing the event to
 * RalranoGame.
 */
package com.ralrano.java.internal;

import com.ralrano.java.annotation.EventName;
import com.ralrano.java.annotation.FieldName;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RalranoEvent {
    @SerializedName("eventName")
    public String name;
    @SerializedName("fieldsAndValues")
    public List<FieldValue> fieldsAndValues;

    /**
     * Only for plain RalranoEvent instances; subclasses must use the no-arg constructor so their
     * annotations supply the name.
     */
    public RalranoEvent(String name, List<FieldValue> fieldsAndValues) {
        // Compares the exact runtime class, so any subclass that calls this constructor throws.
        if (!this.getClass().equals(RalranoEvent.class))
            throw new IllegalStateException("This constructor must not be called from a child class. Use empty constructor instead.");
        this.name = name;
        this.fieldsAndValues = fieldsAndValues;
    }

    public RalranoEvent() {
        try {
            // getDeclaredFields covers only the runtime class itself, so annotated fields
            // inherited from a superclass are ignored here and in initFieldsUsingAnnotations.
            for (Field field : this.getClass().getDeclaredFields()) {
                if (field.getAnnotation(EventName.class) != null) {
                    field.setAccessible(true);
                    this.name = (String) field.get(this);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is only printed, and name stays unset.
            e.printStackTrace();
        }
    }

    public final RalranoResponse<Void> send() {
        // Fields are read again on every send, so values changed between sends go out with the
        // next one.
        initFieldsUsingAnnotations(this);
        return RalranoGame.sendEvent(this);
    }

    public void sendInBackground(RalranoCallBack<Void> ralranoCallBack) {
        initFieldsUsingAnnotations(this);
        RalranoGame.sendEventAsync(this, ralranoCallBack);
    }

    private void initFieldsUsingAnnotations(RalranoEvent event) {
        List<FieldValue> fieldValues = new ArrayList<>();
        try {
            for (Field field : event.getClass().getDeclaredFields()) {
                // An annotated instance field is read here: the no-arg constructor runs before
                // the subclass's field initializers.
                if (field.getAnnotation(EventName.class) != null && this.name == null) {
                    field.setAccessible(true);
                    this.name = (String) field.get(event);
                }
                if (field.getAnnotation(FieldName.class) != null) {
                    field.setAccessible(true);
                    // Field.getInt accepts int, short, byte and char fields; any other type throws
                    // IllegalArgumentException, which this catch does not handle.
                    fieldValues.add(new FieldValue(field.getAnnotation(FieldName.class).value(), field.getInt(event)));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // With no @FieldName fields, an earlier list set through setFieldsAndValues is kept.
        if (fieldValues.size() > 0)
            this.fieldsAndValues = fieldValues;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFieldsAndValues(List<FieldValue> fieldsAndValues) {
        this.fieldsAndValues = fieldsAndValues;
    }

    public String getName() {
        return name;
    }

    public List<FieldValue> getFieldsAndValues() {
        return fieldsAndValues;
    }

    public static final class FieldValue {
        private String fieldName;
        private int value;

        public FieldValue(String fieldName, int value) {
            this.fieldName = fieldName;
            this.value = value;
        }

        /**
         * Two values are equal when both name and number match, for example ("score", 3) and
         * ("score", 3); a null name matches only another null name.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FieldValue that = (FieldValue) o;

            if (value != that.value) return false;
            return fieldName != null ? fieldName.equals(that.fieldName) : that.fieldName == null;

        }
    }
}
