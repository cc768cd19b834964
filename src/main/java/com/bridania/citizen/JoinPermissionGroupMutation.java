/*
 * Describes the joinPermissionGroup GraphQL mutation for the Apollo runtime: the request text, its
 * two string variables, and the typed shape of the reply. A caller creates an instance from a
 * group name and a citizen app id, either through the constructor or through Builder. The runtime
 * then reads queryDocument(), operationId(), name() and variables() to send the request. It parses
 * the reply with the Data.Mapper from responseFieldMapper(), which hands the nested object to
 * JoinPermissionGroup.Mapper. Each result type's marshaller() writes the same fields back in the
 * same order.
 */
package com.bridania.citizen;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JoinPermissionGroupMutation implements Mutation<JoinPermissionGroupMutation.Data, JoinPermissionGroupMutation.Data, JoinPermissionGroupMutation.Variables> {
    /**
     * Fixed identifier handed to the runtime unchanged through operationId().
     */
    public static final String OPERATION_ID = "1dc0b91cefd5640918c8d2549137c986968e118065f8a8faa88033be24cfda21";

    /**
     * Request text returned by queryDocument(). The argument object built here from the two
     * variables must match the argument map in Data.fields. The four selected fields must match
     * JoinPermissionGroup.fields.
     */
    public static final String QUERY_DOCUMENT = "mutation joinPermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
            + "  joinPermissionGroup(joinPermissionGroup: {citizenAppId: $citizenAppId, groupName: $groupName}) {\n"
            + "    __typename\n"
            + "    success\n"
            + "    code\n"
            + "    message\n"
            + "  }\n"
            + "}";

    /**
     * Holds the same text as QUERY_DOCUMENT, so any change to the request has to be made in both
     * strings.
     */
    public static final String OPERATION_DEFINITION = "mutation joinPermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
            + "  joinPermissionGroup(joinPermissionGroup: {citizenAppId: $citizenAppId, groupName: $groupName}) {\n"
            + "    __typename\n"
            + "    success\n"
            + "    code\n"
            + "    message\n"
            + "  }\n"
            + "}";

    /**
     * Returned by name(); the string matches the operation name written in the document text.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        public String name() {
            return "joinPermissionGroup";
        }
    };

    /**
     * Assigned once in the constructor, so every call to variables() returns this same instance.
     */
    public final JoinPermissionGroupMutation.Variables variables;

    /**
     * Both values are checked before Variables is built, because the Variables constructor stores
     * whatever it receives without checking.
     */
    public JoinPermissionGroupMutation(@NotNull final String groupName, @NotNull final String citizenAppId) {
        Utils.checkNotNull(groupName, "groupName == null");
        Utils.checkNotNull(citizenAppId, "citizenAppId == null");
        variables = new JoinPermissionGroupMutation.Variables(groupName, citizenAppId);
    }

    public String operationId() {
        return OPERATION_ID;
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Identity mapping, because the mutation declares Data as both its parsed and its wrapped
     * type.
     */
    public JoinPermissionGroupMutation.Data wrapData(JoinPermissionGroupMutation.Data data) {
        return data;
    }

    public JoinPermissionGroupMutation.Variables variables() {
        return variables;
    }

    /**
     * Returns a new mapper on each call; the mapper keeps no per-reply state, only a child mapper
     * without fields.
     */
    public com.apollographql.apollo.api.ResponseFieldMapper<JoinPermissionGroupMutation.Data> responseFieldMapper() {
        return new JoinPermissionGroupMutation.Data.Mapper();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    public static JoinPermissionGroupMutation.Builder builder() {
        return new JoinPermissionGroupMutation.Builder();
    }

    /**
     * Collects the two values step by step; the setters accept anything, and a null is rejected
     * only when build() runs.
     */
    public static final class Builder {
        @NotNull
        public String groupName;

        @NotNull
        public String citizenAppId;

        public Builder groupName(@NotNull String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder citizenAppId(@NotNull String citizenAppId) {
            this.citizenAppId = citizenAppId;
            return this;
        }

        /**
         * Fails fast on a missing value; the constructor then repeats the same two checks.
         */
        public JoinPermissionGroupMutation build() {
            Utils.checkNotNull(groupName, "groupName == null");
            Utils.checkNotNull(citizenAppId, "citizenAppId == null");
            return new JoinPermissionGroupMutation(groupName, citizenAppId);
        }
    }

    /**
     * Typed form of the object the mutation field returns: a type name, a success flag, and code
     * and message strings.
     */
    public static class JoinPermissionGroup {
        /**
         * marshaller() and Mapper address these entries by index, so reordering the array would
         * pair values with the wrong names. The false argument marks all four fields as
         * non-optional.
         */
        public static final ResponseField[] fields = new ResponseField[]{
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forBoolean("success", "success", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("code", "code", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("message", "message", null, false, Collections.<ResponseField.Condition>emptyList())
        };

        @NotNull
        public final String __typename;

        public final boolean success;

        @NotNull
        public final String code;

        @NotNull
        public final String message;

        /**
         * Cached text for toString(); transient keeps it out of Java serialization, and volatile
         * lets other threads see the cached value.
         */
        public transient volatile String $toString;

        public transient volatile int $hashCode;

        /**
         * Separate flag for $hashCode, because a computed hash of 0 could not otherwise be told
         * apart from a hash that was never computed.
         */
        public transient volatile boolean $hashCodeMemoized;

        /**
         * Rejects a null type name, code or message, so a reply missing one of them fails here
         * when Mapper builds the object.
         */
        public JoinPermissionGroup(@NotNull String __typename, boolean success, @NotNull String code, @NotNull String message) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.success = success;
            this.code = Utils.checkNotNull(code, "code == null");
            this.message = Utils.checkNotNull(message, "message == null");
        }

        @NotNull
        public String __typename() {
            return this.__typename;
        }

        public boolean success() {
            return this.success;
        }

        @NotNull
        public String code() {
            return this.code;
        }

        @NotNull
        public String message() {
            return this.message;
        }

        /**
         * Writes the four values under the same descriptors Mapper reads, in array order, so a
         * written object can be read back into an equal one.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString(fields[0], JoinPermissionGroup.this.__typename);

                    writer.writeBoolean(fields[1], JoinPermissionGroup.this.success);

                    writer.writeString(fields[2], JoinPermissionGroup.this.code);

                    writer.writeString(fields[3], JoinPermissionGroup.this.message);
                }
            };
        }

        /**
         * Built on the first call and reused afterwards, which is valid because every field it
         * reads is final.
         */
        public String toString() {
            if (this.$toString == null) {
                this.$toString = "JoinPermissionGroup{__typename=" + this.__typename + ", "
                        + "success=" + this.success + ", "
                        + "code=" + this.code + ", "
                        + "message=" + this.message
                        + "}";
            }
            return this.$toString;
        }

        /**
         * Compares all four fields. The strings are dereferenced without null checks because the
         * constructor never lets them be null.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof JoinPermissionGroup) {
                JoinPermissionGroup that = (JoinPermissionGroup) o;
                return (this.__typename.equals(that.__typename))
                        && (this.success == that.success)
                        && (this.code.equals(that.code))
                        && (this.message.equals(that.message));
            }
            return false;
        }

        /**
         * Cached after the first call. h starts at 1 and becomes 1000003 before the first field is
         * xored in, and each later field is mixed in after another multiply. With success true,
         * the boolean step xors in 1231, which is Boolean.TRUE.hashCode(). Overflow in the int
         * multiply wraps around, which is acceptable for a hash value.
         */
        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= Boolean.valueOf(this.success).hashCode();
                h *= 1000003;
                h ^= this.code.hashCode();
                h *= 1000003;
                h ^= this.message.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        /**
         * Turns one reply object into a JoinPermissionGroup by reading each descriptor in fields.
         */
        public static final class Mapper implements ResponseFieldMapper<JoinPermissionGroup> {
            public JoinPermissionGroupMutation.JoinPermissionGroup map(ResponseReader reader) {
                final String __typename = reader.readString(JoinPermissionGroupMutation.JoinPermissionGroup.fields[0]);
                // booleanValue() unboxes the reader's result, so a null success value raises a
                // NullPointerException instead of defaulting to false.
                final boolean success = reader.readBoolean(JoinPermissionGroupMutation.JoinPermissionGroup.fields[1]).booleanValue();
                final String code = reader.readString(JoinPermissionGroupMutation.JoinPermissionGroup.fields[2]);
                final String message = reader.readString(JoinPermissionGroupMutation.JoinPermissionGroup.fields[3]);
                return new JoinPermissionGroupMutation.JoinPermissionGroup(__typename, success, code, message);
            }
        }
    }

    /**
     * Top-level reply, holding one optional joinPermissionGroup object.
     */
    public static class Data implements Operation.Data {
        /**
         * The nested map is the field's argument object. Each entry of kind Variable names a key
         * of Variables.valueMap that the runtime substitutes when it resolves arguments. The true
         * flag makes the field optional, which is why the held object may be null.
         */
        public static final ResponseField[] fields = new ResponseField[]{
                ResponseField.forObject("joinPermissionGroup", "joinPermissionGroup", new UnmodifiableMapBuilder<String, Object>(1)
                                .put("joinPermissionGroup", new UnmodifiableMapBuilder<String, Object>(2)
                                        .put("citizenAppId", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "citizenAppId")
                                                .build())
                                        .put("groupName", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "groupName")
                                                .build())
                                        .build())
                                .build(),
                        true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        public final JoinPermissionGroupMutation.JoinPermissionGroup joinPermissionGroup;

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        /**
         * Accepts null to match the optional field.
         */
        public Data(@Nullable JoinPermissionGroupMutation.JoinPermissionGroup joinPermissionGroup) {
            this.joinPermissionGroup = joinPermissionGroup;
        }

        @Nullable
        public JoinPermissionGroupMutation.JoinPermissionGroup joinPermissionGroup() {
            return this.joinPermissionGroup;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // Passes null instead of a marshaller when there is no nested object.
                    writer.writeObject(fields[0], JoinPermissionGroupMutation.Data.this.joinPermissionGroup != null ? JoinPermissionGroupMutation.Data.this.joinPermissionGroup.marshaller() : null);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "Data{"
                        + "joinPermissionGroup=" + this.joinPermissionGroup
                        + "}";
            }
            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof JoinPermissionGroupMutation.Data) {
                JoinPermissionGroupMutation.Data that = (JoinPermissionGroupMutation.Data) o;
                // Two Data values that both lack the object compare equal; otherwise the
                // comparison is delegated to JoinPermissionGroup.equals.
                return ((this.joinPermissionGroup == null) ? (that.joinPermissionGroup == null) : this.joinPermissionGroup.equals(that.joinPermissionGroup));
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // With no nested object the hash is 1 × 1000003 xor 0 = 1000003; otherwise the
                // nested hash is xored into 1000003.
                h ^= ((this.joinPermissionGroup == null) ? 0 : this.joinPermissionGroup.hashCode());
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<JoinPermissionGroupMutation.Data> {
            /**
             * Created once per Data.Mapper and reused for each nested object this mapper reads.
             */
            public final JoinPermissionGroupMutation.JoinPermissionGroup.Mapper joinPermissionGroupFieldMapper = new JoinPermissionGroupMutation.JoinPermissionGroup.Mapper();

            public JoinPermissionGroupMutation.Data map(ResponseReader reader) {
                // The ObjectReader passes the nested reader to the child mapper, so the four inner
                // fields are read relative to the joinPermissionGroup object.
                final JoinPermissionGroupMutation.JoinPermissionGroup joinPermissionGroup = reader.readObject(JoinPermissionGroupMutation.Data.fields[0], new ResponseReader.ObjectReader<JoinPermissionGroupMutation.JoinPermissionGroup>() {
                    public JoinPermissionGroupMutation.JoinPermissionGroup read(ResponseReader reader) {
                        return JoinPermissionGroupMutation.Data.Mapper.this.joinPermissionGroupFieldMapper.map(reader);
                    }
                });
                return new JoinPermissionGroupMutation.Data(joinPermissionGroup);
            }
        }
    }

    /**
     * Keeps the two request variables both as typed fields and as a name-to-value map for the
     * runtime.
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        public final String groupName;

        @NotNull
        public final String citizenAppId;

        /**
         * LinkedHashMap keeps groupName ahead of citizenAppId in iteration order; transient keeps
         * the map out of Java serialization.
         */
        public final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * Both the mutation constructor and Builder.build() null-check these values before this
         * runs.
         */
        public Variables(@NotNull String groupName, @NotNull String citizenAppId) {
            this.groupName = groupName;
            this.citizenAppId = citizenAppId;
            this.valueMap.put("groupName", groupName);
            this.valueMap.put("citizenAppId", citizenAppId);
        }

        @NotNull
        public String groupName() {
            return this.groupName;
        }

        @NotNull
        public String citizenAppId() {
            return this.citizenAppId;
        }

        /**
         * Returns a read-only view backed by the map, so callers can read the variables but cannot
         * change them.
         */
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(this.valueMap);
        }

        /**
         * Writes each variable under the name the document declares, in the same order as
         * valueMap.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("groupName", JoinPermissionGroupMutation.Variables.this.groupName);
                    writer.writeString("citizenAppId", JoinPermissionGroupMutation.Variables.this.citizenAppId);
                }
            };
        }
    }
}
