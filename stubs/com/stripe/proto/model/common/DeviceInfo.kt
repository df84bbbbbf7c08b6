// Stand-in for the Stripe Terminal proto message DeviceInfo (Wire): no field is read by the tree, so every field it
// carries is kept as unknown fields and written back unchanged.
package com.stripe.proto.model.common

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class DeviceInfo(unknownFields: ByteString = ByteString.EMPTY) : Message<DeviceInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated("Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?) = other is DeviceInfo && unknownFields == other.unknownFields

    override fun hashCode() = unknownFields.hashCode()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DeviceInfo> = object : ProtoAdapter<DeviceInfo>(
            FieldEncoding.LENGTH_DELIMITED, DeviceInfo::class, "type.googleapis.com/com.stripe.proto.model.common.DeviceInfo",
            Syntax.PROTO_3, null, null,
        ) {
            override fun encodedSize(value: DeviceInfo) = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: DeviceInfo) = writer.writeBytes(value.unknownFields)

            override fun encode(writer: ReverseProtoWriter, value: DeviceInfo) = writer.writeBytes(value.unknownFields)

            override fun decode(reader: ProtoReader) = DeviceInfo(reader.forEachTag(reader::readUnknownField))

            // Gives an empty message, since every field is held as unknown; Wire's generated
            // redact keeps the non-redacted fields and drops only the unknown ones.
            override fun redact(value: DeviceInfo) = DeviceInfo()
        }
    }
}
