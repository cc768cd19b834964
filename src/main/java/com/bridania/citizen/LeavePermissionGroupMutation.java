/*
 * Describes the leavePermissionGroup GraphQL mutation for the Apollo runtime: its request text,
 * its two string variables, and the typed reply. A caller makes an instance from a group name and
 * a citizen app id through the constructor or Builder. The runtime reads the document, the id, the
 * name and the variables from it to send the request. The reply is parsed by Data.Mapper, which
 * delegates the nested object to LeavePermissionGroup.Mapper. The marshallers write the same
 * fields back, and the result objects cache their toString and hashCode values on first use.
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

public final class LeavePermissionGroupMutation implements Mutation<LeavePermissionGroupMutation.Data, LeavePermissionGroupMutation.Data, LeavePermissionGroupMutation.Variables> {
    /**
     * Fixed identifier returned unchanged by operationId().
     */
    public static final String OPERATION_ID = "5db8c0799bf51a0e8340752515f5aa61887b13537b410994f93a2b69a60dd19c";

    /**
     * Request text returned by queryDocument(). The argument object passes groupName before
     * citizenAppId, the same order as the argument map in Data.fields. The selected fields must
     * match LeavePermissionGroup.fields.
     */
    public static final String QUERY_DOCUMENT = "mutation leavePermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
            + "  leavePermissionGroup(leavePermissionGroup: {groupName: $groupName, citizenAppId: $citizenAppId}) {\n"
            + "    __typename\n"
            + "    success\n"
            + "    code\n"
            + "    message\n"
            + "  }\n"
            + "}";

    /**
     * Same text as QUERY_DOCUMENT, so a change to the request must be copied into both strings.
     */
    public static final String OPERATION_DEFINITION = "mutation leavePermissionGroup($groupName: String!, $citizenAppId: String!) {\n"
            + "  leavePermissionGroup(leavePermissionGroup: {groupName: $groupName, citizenAppId: $citizenAppId}) {\n"
            + "    __typename\n"
            + "    success\n"
            + "    code\n"
            + "    message\n"
            + "  }\n"
            + "}";

    /**
     * Returned by name(); it matches the operation name inside the document text.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        public String name() {
            return "leavePermissionGroup";
        }
    };

    /**
     * Assigned once, so variables() hands out the same instance for the whole life of the
     * mutation.
     */
    public final LeavePermissionGroupMutation.Variables variables;

    /**
     * Checks both values here, because the Variables constructor stores what it is given without
     * checking.
     */
    public LeavePermissionGroupMutation(@NotNull final String groupName, @NotNull final String citizenAppId) {
        Utils.checkNotNull(groupName, "groupName == null");
        Utils.checkNotNull(citizenAppId, "citizenAppId == null");
        variables = new LeavePermissionGroupMutation.Variables(groupName, citizenAppId);
    }

    public String operationId() {
        return OPERATION_ID;
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Returns its argument, because Data serves as both the parsed type and the wrapped type.
     */
    public LeavePermissionGroupMutation.Data wrapData(LeavePermissionGroupMutation.Data data) {
        return data;
    }

    public LeavePermissionGroupMutation.Variables variables() {
        return variables;
    }

    /**
     * Returns a new mapper on each call; a mapper keeps no state between replies.
     */
    public com.apollographql.apollo.api.ResponseFieldMapper<LeavePermissionGroupMutation.Data> responseFieldMapper() {
        return new LeavePermissionGroupMutation.Data.Mapper();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    public static LeavePermissionGroupMutation.Builder builder() {
        return new LeavePermissionGroupMutation.Builder();
    }

    /**
     * Accumulates the two values; null is accepted by the setters and rejected only in build().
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
         * Fails on a missing value before constructing, and the constructor then checks the same
         * two values again.
         */
        public LeavePermissionGroupMutation build() {
            Utils.checkNotNull(groupName, "groupName == null");
            Utils.checkNotNull(citizenAppId, "citizenAppId == null");
            return new LeavePermissionGroupMutation(groupName, citizenAppId);
        }
    }

    /**
     * Typed reply object of the mutation field, holding a type name, a success flag, a code and a
     * message.
     */
    public static class LeavePermissionGroup {
        /**
         * The array index of each descriptor is what marshaller() and Mapper use, so the order
         * must stay in step with both. The false argument marks every field non-optional.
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
         * Lazily filled toString cache; volatile lets a value stored by one thread be visible to
         * others, and transient skips it during serialization.
         */
        public transient volatile String $toString;

        public transient volatile int $hashCode;

        /**
         * Records whether $hashCode has been computed, since 0 is a legal hash and cannot serve as
         * the marker.
         */
        public transient volatile boolean $hashCodeMemoized;

        /**
         * The three strings must be non-null, so a reply missing any of them fails when Mapper
         * calls this constructor.
         */
        public LeavePermissionGroup(@NotNull String __typename, boolean success, @NotNull String code, @NotNull String message) {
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
         * Emits the four values under the same descriptors Mapper reads, in array order.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString(fields[0], LeavePermissionGroup.this.__typename);

                    writer.writeBoolean(fields[1], LeavePermissionGroup.this.success);

                    writer.writeString(fields[2], LeavePermissionGroup.this.code);

                    writer.writeString(fields[3], LeavePermissionGroup.this.message);
                }
            };
        }

        /**
         * Computed on the first call and reused afterwards; this is valid only because every field
         * it reads is final.
         */
        public String toString() {
            if (this.$toString == null) {
                this.$toString = "LeavePermissionGroup{__typename=" + this.__typename + ", "
                        + "success=" + this.success + ", "
                        + "code=" + this.code + ", "
                        + "message=" + this.message
                        + "}";
            }
            return this.$toString;
        }

        /**
         * All four fields take part in the comparison. No null checks are needed on the strings
         * because the constructor forbids null.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof LeavePermissionGroup) {
                LeavePermissionGroup that = (LeavePermissionGroup) o;
                return (this.__typename.equals(that.__typename)) &&
                        (this.success == that.success) &&
                        (this.code.equals(that.code)) &&
                        (this.message.equals(that.message));
            }
            return false;
        }

        /**
         * Cached after the first call. Starting from h = 1, each field is mixed in by multiplying
         * by 1000003 and then xoring in the field's hash, so the first mix gives 1000003 xor the
         * type-name hash. With success false the boolean step xors in 1237, which is
         * Boolean.FALSE.hashCode().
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
         * Reads one reply object into a LeavePermissionGroup, one descriptor at a time.
         */
        public static final class Mapper implements ResponseFieldMapper<LeavePermissionGroup> {
            @Override
            public LeavePermissionGroupMutation.LeavePermissionGroup map(ResponseReader reader) {
                final String __typename = reader.readString(LeavePermissionGroupMutation.LeavePermissionGroup.fields[0]);
                // Unboxes with booleanValue(), so a null success value from the reader raises a
                // NullPointerException instead of becoming false.
                final boolean success = reader.readBoolean(LeavePermissionGroupMutation.LeavePermissionGroup.fields[1]).booleanValue();
                final String code = reader.readString(LeavePermissionGroupMutation.LeavePermissionGroup.fields[2]);
                final String message = reader.readString(LeavePermissionGroupMutation.LeavePermissionGroup.fields[3]);
                return new LeavePermissionGroupMutation.LeavePermissionGroup(__typename, success, code, message);
            }
        }
    }

    /**
     * Top-level reply, holding one optional leavePermissionGroup object.
     */
    public static class Data implements Operation.Data {
        /**
         * The inner map is the field's argument object. Each Variable entry refers by name to a
         * key in Variables.valueMap for the runtime to fill in. The true flag makes the field
         * optional, so the held object may be null.
         */
        public static final ResponseField[] fields = new ResponseField[]{
                ResponseField.forObject("leavePermissionGroup", "leavePermissionGroup", new UnmodifiableMapBuilder<String, Object>(1)
                                .put("leavePermissionGroup", new UnmodifiableMapBuilder<String, Object>(2)
                                        .put("groupName", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "groupName")
                                                .build())
                                        .put("citizenAppId", new UnmodifiableMapBuilder<String, Object>(2)
                                                .put("kind", "Variable")
                                                .put("variableName", "citizenAppId")
                                                .build())
                                        .build())
                                .build(),
                        true, Collections.<ResponseField.Condition>emptyList())
        };

        @Nullable
        public final LeavePermissionGroupMutation.LeavePermissionGroup leavePermissionGroup;

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        /**
         * Null is allowed here, matching the optional field.
         */
        public Data(@Nullable LeavePermissionGroupMutation.LeavePermissionGroup leavePermissionGroup) {
            this.leavePermissionGroup = leavePermissionGroup;
        }

        @Nullable
        public LeavePermissionGroupMutation.LeavePermissionGroup leavePermissionGroup() {
            return this.leavePermissionGroup;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // The unqualified name refers to the enclosing Data's field; null is passed
                    // when the object is absent.
                    writer.writeObject(fields[0], leavePermissionGroup != null ? leavePermissionGroup.marshaller() : null);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "Data{"
                        + "leavePermissionGroup=" + this.leavePermissionGroup
                        + "}";
            }
            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof LeavePermissionGroupMutation.Data) {
                LeavePermissionGroupMutation.Data that = (LeavePermissionGroupMutation.Data) o;
                // Two values that both lack the object are equal; otherwise equality is delegated
                // to LeavePermissionGroup.equals.
                return ((this.leavePermissionGroup == null) ? (that.leavePermissionGroup == null) : this.leavePermissionGroup.equals(that.leavePermissionGroup));
            }
            return false;
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // An absent object gives 1 × 1000003 xor 0 = 1000003; otherwise the nested hash is
                // xored into 1000003.
                h ^= ((leavePermissionGroup == null) ? 0 : leavePermissionGroup.hashCode());
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One child mapper per Data.Mapper, reused for each nested object it reads.
             */
            public final LeavePermissionGroupMutation.LeavePermissionGroup.Mapper leavePermissionGroupFieldMapper = new LeavePermissionGroupMutation.LeavePermissionGroup.Mapper();

            @Override
            public LeavePermissionGroupMutation.Data map(ResponseReader reader) {
                // The ObjectReader gives the nested reader to the child mapper, so the inner
                // fields are resolved within the leavePermissionGroup object.
                final LeavePermissionGroupMutation.LeavePermissionGroup leavePermissionGroup = reader.readObject(LeavePermissionGroupMutation.Data.fields[0], new ResponseReader.ObjectReader<LeavePermissionGroupMutation.LeavePermissionGroup>() {
                    public LeavePermissionGroupMutation.LeavePermissionGroup read(ResponseReader reader) {
                        return leavePermissionGroupFieldMapper.map(reader);
                    }
                });
                return new LeavePermissionGroupMutation.Data(leavePermissionGroup);
            }
        }
    }

    /**
     * Holds the two request variables both as typed fields and as a name-to-value map.
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        public final String groupName;

        @NotNull
        public final String citizenAppId;

        /**
         * LinkedHashMap keeps insertion order, so groupName comes before citizenAppId; transient
         * excludes the map from Java serialization.
         */
        public final transient Map<String, Object> valueMap = new LinkedHashMap<>();

        /**
         * The mutation constructor and Builder.build() reject null before this runs.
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
         * A read-only view backed by the map, so callers see the variables but cannot modify them.
         */
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(this.valueMap);
        }

        /**
         * Writes each variable under the name declared in the document, matching the order of
         * valueMap.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("groupName", groupName);

                    writer.writeString("citizenAppId", citizenAppId);
                }
            };
        }
    }
}
