/*
 * Defines an immutable proto3 request message that carries optional device info, a connection
 * token string and a boolean flag, with a Builder for step-by-step construction and a Wire
 * ProtoAdapter that decodes, encodes, sizes and redacts it. Decoding starts from each field's
 * default and overwrites it when tag 1, 2 or 3 arrives. All other tags are kept as raw
 * unknownFields bytes, which newBuilder, copy and both encoders carry forward. A field at its
 * default (null, empty string, false) is never written, so an absent field and an explicitly
 * defaulted one decode to equal objects.
 */
package com.stripe.proto.api.armada

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.stripe.proto.model.common.DeviceInfo
import kotlin.jvm.JvmField
import okio.ByteString

/**
 * OMIT_IDENTITY gives proto3 implicit presence, so zero values are skipped on the wire. Only
 * device_info is nullable, so only it can tell "absent" apart from "set to an empty message".
 */
class CreateAodSessionTokenRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.stripe.proto.model.common.DeviceInfo#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "deviceInfo",
    schemaIndex = 0,
  )
  @JvmField
  val device_info: DeviceInfo? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "connectionToken",
    schemaIndex = 1,
  )
  @JvmField
  val connection_token: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "generateOfflineSessionToken",
    schemaIndex = 2,
  )
  @JvmField
  val generate_offline_session_token: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<CreateAodSessionTokenRequest, CreateAodSessionTokenRequest.Builder>(ADAPTER,
    unknownFields) {
  /**
   * Copies the known fields and the unknown bytes, so calling build() on an untouched builder
   * yields a message equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.device_info = device_info
    builder.connection_token = connection_token
    builder.generate_offline_session_token = generate_offline_session_token
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CreateAodSessionTokenRequest) return false
    // Unknown bytes count toward equality, so two messages with identical known fields but
    // different unknown fields are unequal.
    if (unknownFields != other.unknownFields) return false
    if (device_info != other.device_info) return false
    if (connection_token != other.connection_token) return false
    if (generate_offline_session_token != other.generate_offline_session_token) return false
    return true
  }

  public override fun hashCode(): Int {
    // super.hashCode caches the result, and 0 means "not yet computed". The value is ((u*37 +
    // d)*37 + c)*37 + g, where a null device_info contributes 0 for d. A hash that happens to be 0
    // is recomputed on every call but stays correct.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (device_info?.hashCode() ?: 0)
      result = result * 37 + connection_token.hashCode()
      result = result * 37 + generate_offline_session_token.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // A null device_info is left out of the text, while connection_token is always printed, even
    // when it is empty.
    if (device_info != null) result += """device_info=$device_info"""
    result += """connection_token=${connection_token}"""
    result += """generate_offline_session_token=$generate_offline_session_token"""
    return result.joinToString(", ", prefix = "CreateAodSessionTokenRequest{", postfix = "}")
  }

  /**
   * Each parameter defaults to the current value, so copy(connection_token = "x") changes only
   * that field and keeps the unknown bytes.
   */
  public fun copy(
    device_info: DeviceInfo? = this.device_info,
    connection_token: String = this.connection_token,
    generate_offline_session_token: Boolean = this.generate_offline_session_token,
    unknownFields: ByteString = this.unknownFields,
  ): CreateAodSessionTokenRequest = CreateAodSessionTokenRequest(device_info, connection_token,
      generate_offline_session_token, unknownFields)

  /**
   * Builder fields start at the same defaults as the constructor, and every setter returns the
   * builder so calls can be chained.
   */
  public class Builder : Message.Builder<CreateAodSessionTokenRequest, Builder>() {
    @JvmField
    public var device_info: DeviceInfo? = null

    @JvmField
    public var connection_token: String = ""

    @JvmField
    public var generate_offline_session_token: Boolean = false

    public fun device_info(device_info: DeviceInfo?): Builder {
      this.device_info = device_info
      return this
    }

    public fun connection_token(connection_token: String): Builder {
      this.connection_token = connection_token
      return this
    }

    public fun generate_offline_session_token(generate_offline_session_token: Boolean): Builder {
      this.generate_offline_session_token = generate_offline_session_token
      return this
    }

    // buildUnknownFields() passes on any bytes added through addUnknownFields, for example the
    // ones newBuilder copied in.
    public override fun build(): CreateAodSessionTokenRequest = CreateAodSessionTokenRequest(
      device_info, connection_token, generate_offline_session_token, buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<CreateAodSessionTokenRequest> = object :
        ProtoAdapter<CreateAodSessionTokenRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      CreateAodSessionTokenRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.armada.CreateAodSessionTokenRequest", 
      Syntax.PROTO_3, 
      null, 
      "src/proto/com/stripe/terminal/terminal/pub/api/armada/armada_service.proto"
    ) {
      // Only device_info is redacted, using its own adapter. Unknown bytes are dropped, and
      // connection_token and the flag pass through unchanged.
      public override fun redact(`value`: CreateAodSessionTokenRequest): CreateAodSessionTokenRequest
          = value.copy(
        device_info = value.device_info?.let(DeviceInfo.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )

      public override fun decode(reader: ProtoReader): CreateAodSessionTokenRequest {
        var device_info: DeviceInfo? = null
        var connection_token: String = ""
        var generate_offline_session_token: Boolean = false
        // forEachTag returns the bytes gathered by readUnknownField. If a known tag repeats, the
        // later occurrence replaces the earlier one, because each branch assigns rather than
        // merges.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> device_info = DeviceInfo.ADAPTER.decode(reader)
            2 -> connection_token = ProtoAdapter.STRING.decode(reader)
            3 -> generate_offline_session_token = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return CreateAodSessionTokenRequest(
          device_info = device_info,
          connection_token = connection_token,
          generate_offline_session_token = generate_offline_session_token,
          unknownFields = unknownFields
        )
      }

      // The forward writer emits fields in ascending tag order and appends the unknown bytes last.
      public override fun encode(writer: ProtoWriter, `value`: CreateAodSessionTokenRequest): Unit {
        if (value.device_info != null) DeviceInfo.ADAPTER.encodeWithTag(writer, 1, value.device_info)
        if (value.connection_token != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.connection_token)
        if (value.generate_offline_session_token != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.generate_offline_session_token)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from back to front. Writing the unknown bytes first
      // and then tags 3, 2, 1 therefore produces the same byte layout as the forward encoder.
      public override fun encode(writer: ReverseProtoWriter, `value`: CreateAodSessionTokenRequest): Unit {
        writer.writeBytes(value.unknownFields)
        if (value.generate_offline_session_token != false) ProtoAdapter.BOOL.encodeWithTag(writer, 3,
            value.generate_offline_session_token)
        if (value.connection_token != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.connection_token)
        if (value.device_info != null) DeviceInfo.ADAPTER.encodeWithTag(writer, 1, value.device_info)
      }

      // Uses the same skip rules as encode, so the size matches the bytes actually written. For
      // example, with only connection_token = "ab" set, the size is one key byte plus one length
      // byte plus two data bytes, which gives 4.
      public override fun encodedSize(`value`: CreateAodSessionTokenRequest): Int {
        var size = value.unknownFields.size
        if (value.device_info != null) size += DeviceInfo.ADAPTER.encodedSizeWithTag(1,
            value.device_info)
        if (value.connection_token != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.connection_token)
        if (value.generate_offline_session_token != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(3,
            value.generate_offline_session_token)
        return size
      }
    }

    private const val serialVersionUID: Long = 0L

    /**
     * Runs body against a fresh Builder and then builds it, for example build { connection_token =
     * "t"; generate_offline_session_token = true }.
     */
    public inline fun build(body: Builder.() -> Unit): CreateAodSessionTokenRequest =
        Builder().apply(body).build()
  }
}
