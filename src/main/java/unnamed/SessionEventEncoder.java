/*
 * Serializes crash-session data in protobuf wire format straight onto a CodedOutputStream, without
 * generated message classes. Each public write method emits one section; every nested message is
 * written as its tag, then a length varint from a sizeOf helper, then its fields, so the size is
 * computed before any field of that message and a writer and its sizeOf twin must agree byte for
 * byte. writeEvent takes the deepest path, nesting app execution, threads, exception chain, stack
 * frames, device state and log, and recomputes each inner size again at every enclosing level. The
 * two static ByteStrings are shared constants.
 */
package unnamed;

import android.app.ActivityManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import unnamed.DeviceIdentifiers.CustomAttributeKey;

class SessionEventEncoder {
    /**
     * UTF-8 text "0", used for both bytes fields of the bundle header written in writeThreads and
     * counted in sizeOfBundleHeader.
     */
    private static final ByteString zeroValue = ByteString.copyFromUtf8("0");
    /**
     * Marker written as field 8 of the application section only when a unity version is given; its
     * size is counted under the same condition.
     */
    private static final ByteString unityValue = ByteString.copyFromUtf8("Unity");

    /**
     * Writes three fields bare, with no enclosing tag or length prefix unlike the other writers:
     * name as field 1, id as field 2, the reverse of the parameter order, and time as unsigned
     * 64-bit field 3.
     */
    public static void writeSessionUser(CodedOutputStream codedOutput, String id, String name, long time) throws IOException {
        codedOutput.writeBytes(1, ByteString.copyFromUtf8(name));
        codedOutput.writeBytes(2, ByteString.copyFromUtf8(id));
        codedOutput.writeUInt64(3, time);
    }

    /**
     * Writes the application section as field 7. The ByteStrings are built once and passed both to
     * sizeOfSessionApplication and to the writes, so the length prefix and the bytes come from
     * identical data.
     */
    public static void writeSessionApplication(CodedOutputStream codedOutput, String identifier, String organizationId, String versionCode, String versionName, String installationId, int deliveryMechanism, String unityVersion) throws IOException {
        ByteString identifierBytes = ByteString.copyFromUtf8(identifier);
        ByteString organizationIdBytes = ByteString.copyFromUtf8(organizationId);
        ByteString versionCodeBytes = ByteString.copyFromUtf8(versionCode);
        ByteString versionNameBytes = ByteString.copyFromUtf8(versionName);
        ByteString installationIdBytes = ByteString.copyFromUtf8(installationId);
        // Null stays null so that fields 8 and 9 are left out of both the size and the output.
        ByteString unityVersionBytes = null;
        if (unityVersion != null) {
            unityVersionBytes = ByteString.copyFromUtf8(unityVersion);
        }
        // The prefix counts every byte written below in this method, including the nested
        // organization message and the optional unity pair.
        codedOutput.writeTag(7, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfSessionApplication(identifierBytes, organizationIdBytes, versionCodeBytes, versionNameBytes, installationIdBytes, deliveryMechanism, unityVersionBytes));
        codedOutput.writeBytes(1, identifierBytes);
        codedOutput.writeBytes(2, versionCodeBytes);
        codedOutput.writeBytes(3, versionNameBytes);
        // The organization id sits in its own nested message under field 5, holding it as field 1;
        // sizeOfString gives that inner length, e.g. a 10-byte id gives 1 tag + 1 length + 10 =
        // 12.
        codedOutput.writeTag(5, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfString(organizationIdBytes));
        codedOutput.writeBytes(1, organizationIdBytes);
        codedOutput.writeBytes(6, installationIdBytes);
        if (unityVersionBytes != null) {
            codedOutput.writeBytes(8, unityValue);
            codedOutput.writeBytes(9, unityVersionBytes);
        }
        // writeInt32 encodes a negative value as a 10-byte varint, and computeInt32Size counts the
        // same width, so the prefix stays right for any int.
        codedOutput.writeInt32(10, deliveryMechanism);
    }

    /**
     * Writes the OS section as field 8: the constant 3 in field 1, version, build version and the
     * rooted flag; sizeOfSessionOs counts the same four fields.
     */
    public static void writeSessionOs(CodedOutputStream codedOutput, String version, String buildVersion, boolean rooted) throws IOException {
        ByteString versionBytes = ByteString.copyFromUtf8(version);
        ByteString buildVersionBytes = ByteString.copyFromUtf8(buildVersion);
        codedOutput.writeTag(8, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfSessionOs(versionBytes, buildVersionBytes, rooted));
        codedOutput.writeInt32(1, 3);
        codedOutput.writeBytes(2, versionBytes);
        codedOutput.writeBytes(3, buildVersionBytes);
        codedOutput.writeBool(4, rooted);
    }

    /**
     * Writes the device section as field 9. A null model, manufacturer or modelClass stays null
     * through toByteStringOrNull and is left out of both size and output; identifiers become
     * repeated nested field 11 entries of key id and value, in the map's iteration order.
     */
    public static void writeSessionDevice(CodedOutputStream codedOutput, int architecture, String model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<CustomAttributeKey, String> identifiers, int state, String manufacturer, String modelClass) throws IOException {
        ByteString modelBytes = toByteStringOrNull(model);
        ByteString manufacturerBytes = toByteStringOrNull(manufacturer);
        ByteString modelClassBytes = toByteStringOrNull(modelClass);
        codedOutput.writeTag(9, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfSessionDevice(architecture, modelBytes, processorCount, totalRam, diskSpace, emulator, identifiers, state, manufacturerBytes, modelClassBytes));
        codedOutput.writeInt32(3, architecture);
        if (modelBytes != null) {
            codedOutput.writeBytes(4, modelBytes);
        }
        codedOutput.writeUInt32(5, processorCount);
        codedOutput.writeUInt64(6, totalRam);
        codedOutput.writeUInt64(7, diskSpace);
        codedOutput.writeBool(10, emulator);
        // Each entry gets its own tag and a length from sizeOfTypedAttribute, the same helper
        // sizeOfSessionDevice sums, so every entry and the outer total agree.
        for (Map.Entry<CustomAttributeKey, String> entry : identifiers.entrySet()) {
            codedOutput.writeTag(11, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            codedOutput.writeRawVarint32(sizeOfTypedAttribute(entry.getKey(), entry.getValue()));
            codedOutput.writeInt32(1, entry.getKey().id);
            codedOutput.writeBytes(2, ByteString.copyFromUtf8(entry.getValue()));
        }
        codedOutput.writeUInt32(12, state);
        if (manufacturerBytes != null) {
            codedOutput.writeBytes(13, manufacturerBytes);
        }
        if (modelClassBytes != null) {
            codedOutput.writeBytes(14, modelClassBytes);
        }
    }

    /**
     * Writes the identity section as field 6. The length is summed inline here rather than by a
     * sizeOf helper, using the same null checks as the writes below.
     */
    public static void writeSessionIdentity(CodedOutputStream codedOutput, String id, String name, String email) throws IOException {
        // A null id becomes an empty string so field 1 is always present; name and email stay
        // optional fields 2 and 3.
        id = id == null ? "" : id;
        ByteString idBytes = ByteString.copyFromUtf8(id);
        ByteString nameBytes = toByteStringOrNull(name);
        ByteString emailBytes = toByteStringOrNull(email);
        int size = CodedOutputStream.computeBytesSize(1, idBytes);
        if (name != null) {
            size += CodedOutputStream.computeBytesSize(2, nameBytes);
        }
        if (email != null) {
            size += CodedOutputStream.computeBytesSize(3, emailBytes);
        }
        codedOutput.writeTag(6, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(size);
        codedOutput.writeBytes(1, idBytes);
        if (name != null) {
            codedOutput.writeBytes(2, nameBytes);
        }
        if (email != null) {
            codedOutput.writeBytes(3, emailBytes);
        }
    }

    /**
     * Writes one event as field 10: timestamp, type, then app execution, device state and an
     * optional log. The exception chain depth is fixed at 8 and passed identically to the size and
     * write paths.
     */
    public static void writeEvent(CodedOutputStream codedOutput, long timestamp, String type, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, Map<String, String> customAttributes, LogBuffer logBuffer, ActivityManager.RunningAppProcessInfo processInfo, int orientation, String appIdentifier, String buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long usedRam, long diskUsed) throws IOException {
        ByteString buildIdBytes;
        ByteString appIdentifierBytes = ByteString.copyFromUtf8(appIdentifier);
        if (buildId == null) {
            buildIdBytes = null;
        } else {
            // Dashes are removed before encoding, e.g. "ab-12-cd" becomes "ab12cd"; a null build
            // id leaves the event header without field 4.
            buildIdBytes = ByteString.copyFromUtf8(buildId.replace("-", ""));
        }
        // The log data is taken once and reused for both the size and the write; null means no log
        // field is emitted.
        ByteString logData = logBuffer.getLogData();
        if (logData == null) {
            Fabric.getLogger().log("CrashlyticsCore", "No log data to include with this event.");
        }
        // clear is called right after the data is taken and before any output, so it runs even if
        // a later write throws.
        logBuffer.clear();
        codedOutput.writeTag(10, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        // The 8 passed here must match the 8 passed to writeAppExecution below, otherwise the
        // prefix would count a different chain depth from what is written.
        codedOutput.writeRawVarint32(sizeOfEvent(timestamp, type, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, 8, customAttributes, processInfo, orientation, appIdentifierBytes, buildIdBytes, batteryLevel, batteryVelocity, proximityOn, usedRam, diskUsed, logData));
        codedOutput.writeUInt64(1, timestamp);
        codedOutput.writeBytes(2, ByteString.copyFromUtf8(type));
        writeAppExecution(codedOutput, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, 8, appIdentifierBytes, buildIdBytes, customAttributes, processInfo, orientation);
        writeDeviceState(codedOutput, batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed);
        writeLog(codedOutput, logData);
    }

    /**
     * Writes app execution as field 3 of the event: the threads block, custom attributes, a flag
     * derived from processInfo when present, then orientation.
     */
    private static void writeAppExecution(CodedOutputStream codedOutput, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) throws IOException {
        codedOutput.writeTag(3, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfAppExecution(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId, customAttributes, processInfo, orientation));
        writeThreads(codedOutput, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId);
        // Attributes are written only for a non-null, non-empty map; an empty map adds nothing in
        // sizeOfAppExecution either, so both paths agree.
        if (!(customAttributes == null || customAttributes.isEmpty())) {
            writeCustomAttributes(codedOutput, customAttributes);
        }
        if (processInfo != null) {
            // True when importance is anything other than 100, Android's IMPORTANCE_FOREGROUND, so
            // a foreground process writes false; a null processInfo omits field 3.
            codedOutput.writeBool(3, processInfo.importance != 100);
        }
        codedOutput.writeUInt32(4, orientation);
    }

    /**
     * Writes the threads block as field 1: the crashing thread, every other thread, the exception
     * chain as field 2 starting at depth 1, a constant bundle header as field 3 and the event
     * header as field 4 carrying the app identifier and optional build id.
     */
    private static void writeThreads(CodedOutputStream codedOutput, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId) throws IOException {
        codedOutput.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfThreads(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId));
        // The crashing thread gets importance 4 and crashed frames; other threads below get
        // importance 0 and non-crashed frames.
        writeThread(codedOutput, thread, stackTrace, 4, true);
        int length = otherThreads.length;
        for (int index = 0; index < length; index++) {
            // otherStackTraces is read by the same index as otherThreads, so it needs at least
            // otherThreads.length entries or get throws IndexOutOfBoundsException.
            writeThread(codedOutput, otherThreads[index], otherStackTraces.get(index), 0, false);
        }
        writeExceptionChain(codedOutput, exceptionInfo, 1, maxChainDepth, 2);
        // Bundle header contents are constants, "0" twice and a zero uint64, so sizeOfBundleHeader
        // always returns the same length.
        codedOutput.writeTag(3, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfBundleHeader());
        codedOutput.writeBytes(1, zeroValue);
        codedOutput.writeBytes(2, zeroValue);
        codedOutput.writeUInt64(3, 0L);
        codedOutput.writeTag(4, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfEventHeader(appIdentifier, buildId));
        codedOutput.writeUInt64(1, 0L);
        codedOutput.writeUInt64(2, 0L);
        codedOutput.writeBytes(3, appIdentifier);
        if (buildId != null) {
            codedOutput.writeBytes(4, buildId);
        }
    }

    /**
     * Each entry becomes a repeated nested field 2 with the key as field 1 and the value as field
     * 2, in the map's iteration order.
     */
    private static void writeCustomAttributes(CodedOutputStream codedOutput, Map<String, String> customAttributes) throws IOException {
        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
            codedOutput.writeTag(2, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            codedOutput.writeRawVarint32(sizeOfCustomAttribute(entry.getKey(), entry.getValue()));
            codedOutput.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
            String value = entry.getValue();
            // A null value is written as an empty string; sizeOfCustomAttribute makes the same
            // substitution so the prefix stays correct.
            if (value == null) {
                value = "";
            }
            codedOutput.writeBytes(2, ByteString.copyFromUtf8(value));
        }
    }

    /**
     * Writes one exception under the given field number, 2 at the top and 6 for causes: type name,
     * optional message, each trimmed frame as field 4 marked crashed, then its cause. Causes nest
     * while depth < maxDepth; beyond that, the remaining causes are counted into field 7. With
     * maxDepth 8 and a chain of 10 exceptions, exceptions 1 to 8 are nested and the eighth carries
     * field 7 = 2.
     */
    private static void writeExceptionChain(CodedOutputStream codedOutput, ExceptionInfo exceptionInfo, int depth, int maxDepth, int fieldNumber) throws IOException {
        int skippedCauses = 0;
        codedOutput.writeTag(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfExceptionChain(exceptionInfo, depth, maxDepth));
        codedOutput.writeBytes(1, ByteString.copyFromUtf8(exceptionInfo.typeName));
        String message = exceptionInfo.message;
        if (message != null) {
            codedOutput.writeBytes(3, ByteString.copyFromUtf8(message));
        }
        for (StackTraceElement element : exceptionInfo.stackTrace) {
            writeStackFrame(codedOutput, 4, element, true);
        }
        ExceptionInfo cause = exceptionInfo.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                writeExceptionChain(codedOutput, cause, depth + 1, maxDepth, 6);
                // Returning here skips the counting branch, so each level writes either a nested
                // cause or a skipped count, never both.
                return;
            }
            // causes beyond the maximum depth are only counted
            while (cause != null) {
                cause = cause.cause;
                skippedCauses++;
            }
            codedOutput.writeUInt32(7, skippedCauses);
        }
    }

    /**
     * Writes one thread as repeated field 1: name, importance and each frame as field 3, passing
     * crashed through so the frames carry the thread's crash marking.
     */
    private static void writeThread(CodedOutputStream codedOutput, Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) throws IOException {
        codedOutput.writeTag(1, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfThread(thread, stackTrace, importance, crashed));
        codedOutput.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
        codedOutput.writeUInt32(2, importance);
        for (StackTraceElement element : stackTrace) {
            writeStackFrame(codedOutput, 3, element, crashed);
        }
    }

    /**
     * Writes one frame under the caller's field number, 3 inside threads and 4 inside exceptions.
     * Field 1 comes from the line number only for native frames; the qualified name joins class
     * and method with a dot.
     */
    private static void writeStackFrame(CodedOutputStream codedOutput, int fieldNumber, StackTraceElement element, boolean crashed) throws IOException {
        long address;
        codedOutput.writeTag(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfStackFrame(element, crashed));
        if (element.isNativeMethod()) {
            // Clamping keeps the unsigned field non-negative, e.g. the -2 line number Java reports
            // for native frames becomes 0.
            address = (long) Math.max(element.getLineNumber(), 0);
        } else {
            address = 0;
        }
        codedOutput.writeUInt64(1, address);
        codedOutput.writeBytes(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
        // File name and line number are optional; the line is written only for non-native frames
        // with a positive number, and sizeOfStackFrame applies the same two conditions.
        if (element.getFileName() != null) {
            codedOutput.writeBytes(3, ByteString.copyFromUtf8(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            codedOutput.writeUInt64(4, (long) element.getLineNumber());
        }
        // Frames of the crashed thread or exception get 4 and all others 0.
        int importance = 4;
        if (!crashed) {
            importance = 0;
        }
        codedOutput.writeUInt32(5, importance);
    }

    /**
     * Writes device state as field 5 of the event: battery level only when non-null, then
     * velocity, proximity, orientation, used RAM and used disk.
     */
    private static void writeDeviceState(CodedOutputStream codedOutput, Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRam, long diskUsed) throws IOException {
        codedOutput.writeTag(5, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        codedOutput.writeRawVarint32(sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed));
        if (batteryLevel != null) {
            codedOutput.writeFloat(1, batteryLevel.floatValue());
        }
        // Fixed32 always takes 4 bytes plus the tag regardless of value, matching
        // computeFixed32Size in sizeOfDeviceState.
        codedOutput.writeFixed32(2, batteryVelocity);
        codedOutput.writeBool(3, proximityOn);
        codedOutput.writeUInt32(4, orientation);
        codedOutput.writeUInt64(5, usedRam);
        codedOutput.writeUInt64(6, diskUsed);
    }

    private static void writeLog(CodedOutputStream codedOutput, ByteString logData) throws IOException {
        // A null log writes nothing; sizeOfEvent applies the same null check, so the event prefix
        // leaves the log out too.
        if (logData != null) {
            codedOutput.writeTag(6, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            codedOutput.writeRawVarint32(sizeOfLog(logData));
            codedOutput.writeBytes(1, logData);
        }
    }

    /**
     * Sums the inner length of the section writeSessionApplication writes; the organization
     * message is counted with its own tag and length varint, e.g. an inner length of 12 adds 12 +
     * 1 + 1 = 14.
     */
    private static int sizeOfSessionApplication(ByteString identifier, ByteString organizationId, ByteString versionCode, ByteString versionName, ByteString installationId, int deliveryMechanism, ByteString unityVersion) {
        int unityMarkerSize;
        int unityVersionSize;
        int size = (0 + CodedOutputStream.computeBytesSize(1, identifier)) + CodedOutputStream.computeBytesSize(2, versionCode) + CodedOutputStream.computeBytesSize(3, versionName);
        int organizationSize = sizeOfString(organizationId);
        int sizeWithOrganization = size + (organizationSize + (CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(organizationSize))) + CodedOutputStream.computeBytesSize(6, installationId);
        // The unity pair is counted only when a version is given, the same condition under which
        // it is written.
        if (unityVersion != null) {
            unityMarkerSize = CodedOutputStream.computeBytesSize(8, unityValue);
            unityVersionSize = CodedOutputStream.computeBytesSize(9, unityVersion);
        } else {
            unityVersionSize = 0;
            unityMarkerSize = 0;
        }
        return (sizeWithOrganization + unityMarkerSize + unityVersionSize) + CodedOutputStream.computeInt32Size(10, deliveryMechanism);
    }

    /**
     * Length of a message holding only the given bytes as field 1: tag, length varint and the
     * bytes.
     */
    private static int sizeOfString(ByteString value) {
        return 0 + CodedOutputStream.computeBytesSize(1, value);
    }

    /**
     * Counts the same four fields writeSessionOs writes; the constant 3 in field 1 takes one tag
     * byte and one value byte.
     */
    private static int sizeOfSessionOs(ByteString version, ByteString buildVersion, boolean rooted) {
        return (((0 + CodedOutputStream.computeInt32Size(1, 3)) + CodedOutputStream.computeBytesSize(2, version)) + CodedOutputStream.computeBytesSize(3, buildVersion)) + CodedOutputStream.computeBoolSize(4, rooted);
    }

    /**
     * Inner length of the device section; optional strings add nothing when null.
     */
    private static int sizeOfSessionDevice(int architecture, ByteString model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<CustomAttributeKey, String> identifiers, int state, ByteString manufacturer, ByteString modelClass) {
        int architectureSize = CodedOutputStream.computeInt32Size(3, architecture);
        int modelSize = 0;
        if (model != null) {
            modelSize = CodedOutputStream.computeBytesSize(4, model);
        }
        int size = architectureSize + modelSize + CodedOutputStream.computeUInt32Size(5, processorCount) + CodedOutputStream.computeUInt64Size(6, totalRam) + CodedOutputStream.computeUInt64Size(7, diskSpace) + CodedOutputStream.computeBoolSize(10, emulator);
        // A null identifiers map adds nothing; each entry adds its body plus the field-11 tag and
        // the varint of its length.
        if (identifiers != null) {
            for (Map.Entry<CustomAttributeKey, String> entry : identifiers.entrySet()) {
                int attributeSize = sizeOfTypedAttribute(entry.getKey(), entry.getValue());
                size += attributeSize + (CodedOutputStream.computeTagSize(11) + CodedOutputStream.computeRawVarint32Size(attributeSize));
            }
        }
        int sizeWithState = size + CodedOutputStream.computeUInt32Size(12, state);
        int manufacturerSize = 0;
        if (manufacturer != null) {
            manufacturerSize = CodedOutputStream.computeBytesSize(13, manufacturer);
        }
        int sizeWithManufacturer = sizeWithState + manufacturerSize;
        int modelClassSize = 0;
        if (modelClass != null) {
            modelClassSize = CodedOutputStream.computeBytesSize(14, modelClass);
        }
        return sizeWithManufacturer + modelClassSize;
    }

    /**
     * Event header length: two zero uint64 fields of 2 bytes each, the app identifier and, only
     * when present, the build id.
     */
    private static int sizeOfEventHeader(ByteString appIdentifier, ByteString buildId) {
        int size = CodedOutputStream.computeUInt64Size(1, 0L) + CodedOutputStream.computeUInt64Size(2, 0L) + CodedOutputStream.computeBytesSize(3, appIdentifier);
        if (buildId != null) {
            size += CodedOutputStream.computeBytesSize(4, buildId);
        }
        return size;
    }

    /**
     * Bytes of the single field inside the log message; the caller adds the outer tag and length.
     */
    private static int sizeOfLog(ByteString logData) {
        return CodedOutputStream.computeBytesSize(1, logData);
    }

    /**
     * Body of one identifier entry, key id as int32 field 1 and value as bytes field 2; the caller
     * adds the outer tag and length.
     */
    private static int sizeOfTypedAttribute(CustomAttributeKey key, String value) {
        return CodedOutputStream.computeInt32Size(1, key.id) + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
    }

    /**
     * A null value is counted as empty, matching writeCustomAttributes; e.g. key "k" with a null
     * value gives 3 + 2 = 5 bytes.
     */
    private static int sizeOfCustomAttribute(String key, String value) {
        int keySize = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(key));
        if (value == null) {
            value = "";
        }
        return keySize + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
    }

    /**
     * Inner length of an event: timestamp and type, then app execution, device state and optional
     * log, each counted as body plus its tag and length varint.
     */
    private static int sizeOfEvent(long timestamp, String type, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation, ByteString appIdentifier, ByteString buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long usedRam, long diskUsed, ByteString logData) {
        int headerSize = CodedOutputStream.computeUInt64Size(1, timestamp) + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(type));
        int appExecutionSize = sizeOfAppExecution(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId, customAttributes, processInfo, orientation);
        // A section body of 200 bytes needs a 2-byte length varint, so with its 1-byte tag it
        // costs 203 bytes here.
        int sizeWithAppExecution = headerSize + (appExecutionSize + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(appExecutionSize)));
        int deviceStateSize = sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed);
        int size = deviceStateSize + (CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(deviceStateSize)) + sizeWithAppExecution;
        if (logData != null) {
            int logSize = sizeOfLog(logData);
            size += logSize + (CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(logSize));
        }
        return size;
    }

    /**
     * Mirrors writeAppExecution: the threads block with its prefix, each custom attribute with its
     * own prefix, the optional process flag and orientation.
     */
    private static int sizeOfAppExecution(ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) {
        int threadsSize = sizeOfThreads(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId);
        int size = threadsSize + CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(threadsSize);
        // Only a null map is skipped; an empty map runs no iterations, so it matches the writer
        // leaving attributes out.
        if (customAttributes != null) {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                int attributeSize = sizeOfCustomAttribute(entry.getKey(), entry.getValue());
                size += attributeSize + (CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(attributeSize));
            }
        }
        if (processInfo != null) {
            size += CodedOutputStream.computeBoolSize(3, processInfo.importance != 100);
        }
        return size + CodedOutputStream.computeUInt32Size(4, orientation);
    }

    /**
     * Mirrors writeThreads: crashing thread, the other threads in index order, the exception chain
     * from depth 1, the bundle header and the event header, each with its tag and length varint.
     */
    private static int sizeOfThreads(ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId) {
        int threadSize = sizeOfThread(thread, stackTrace, 4, true);
        int size = (threadSize + (CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(threadSize))) + 0;
        int length = otherThreads.length;
        for (int index = 0; index < length; index++) {
            int otherThreadSize = sizeOfThread(otherThreads[index], otherStackTraces.get(index), 0, false);
            size += otherThreadSize + (CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(otherThreadSize));
        }
        int exceptionChainSize = sizeOfExceptionChain(exceptionInfo, 1, maxChainDepth);
        int sizeWithExceptions = size + (exceptionChainSize + (CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(exceptionChainSize))) + 0;
        int bundleHeaderSize = sizeOfBundleHeader();
        int eventHeaderSize = sizeOfEventHeader(appIdentifier, buildId);
        return sizeWithExceptions + (bundleHeaderSize + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(bundleHeaderSize))) + (eventHeaderSize + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(eventHeaderSize)));
    }

    /**
     * The battery float adds 5 bytes, tag plus 4, only when present; the fixed32 velocity always
     * adds 5.
     */
    private static int sizeOfDeviceState(Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRam, long diskUsed) {
        int size = 0;
        if (batteryLevel != null) {
            size = CodedOutputStream.computeFloatSize(1, batteryLevel.floatValue()) + 0;
        }
        return ((((size + CodedOutputStream.computeFixed32Size(2, batteryVelocity)) + CodedOutputStream.computeBoolSize(3, proximityOn)) + CodedOutputStream.computeUInt32Size(4, orientation)) + CodedOutputStream.computeUInt64Size(5, usedRam)) + CodedOutputStream.computeUInt64Size(6, diskUsed);
    }

    /**
     * Constant length: two 3-byte fields holding "0" and a 2-byte zero uint64, 8 bytes in all.
     */
    private static int sizeOfBundleHeader() {
        return (0 + CodedOutputStream.computeBytesSize(1, zeroValue)) + CodedOutputStream.computeBytesSize(2, zeroValue) + CodedOutputStream.computeUInt64Size(3, 0L);
    }

    /**
     * Length of one frame body; file name and line number are counted under the same conditions as
     * in writeStackFrame.
     */
    private static int sizeOfStackFrame(StackTraceElement element, boolean crashed) {
        int addressSize;
        int importance = 0;
        if (element.isNativeMethod()) {
            // The same clamped line number as the writer, so native frames size their address from
            // the line and others from 0.
            addressSize = CodedOutputStream.computeUInt64Size(1, (long) Math.max(element.getLineNumber(), 0)) + 0;
        } else {
            addressSize = CodedOutputStream.computeUInt64Size(1, 0L) + 0;
        }
        int size = addressSize + CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(element.getClassName() + "." + element.getMethodName()));
        if (element.getFileName() != null) {
            size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            size += CodedOutputStream.computeUInt64Size(4, (long) element.getLineNumber());
        }
        if (crashed) {
            importance = 2;
        }
        return size + CodedOutputStream.computeUInt32Size(5, importance);
    }

    /**
     * Thread body: name, importance and each frame counted with its field-3 tag and length varint.
     */
    private static int sizeOfThread(Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) {
        int size = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(thread.getName())) + 0 + CodedOutputStream.computeUInt32Size(2, importance);
        for (StackTraceElement element : stackTrace) {
            int frameSize = sizeOfStackFrame(element, crashed);
            size += frameSize + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(frameSize));
        }
        return size;
    }

    /**
     * Recursive twin of writeExceptionChain with the same depth rule: causes within maxDepth add
     * their nested size plus tag and varint, the rest add a single count field.
     */
    private static int sizeOfExceptionChain(ExceptionInfo exceptionInfo, int depth, int maxDepth) {
        int skippedCauses;
        int size = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(exceptionInfo.typeName)) + 0;
        String message = exceptionInfo.message;
        if (message != null) {
            size += CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(message));
        }
        for (StackTraceElement element : exceptionInfo.stackTrace) {
            int frameSize = sizeOfStackFrame(element, true);
            size += frameSize + (CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeRawVarint32Size(frameSize));
        }
        ExceptionInfo cause = exceptionInfo.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                int causeSize = sizeOfExceptionChain(cause, depth + 1, maxDepth);
                size += causeSize + (CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(causeSize));
            } else {
                // causes beyond the maximum depth are only counted
                ExceptionInfo skipped = cause;
                skippedCauses = 0;
                while (skipped != null) {
                    skipped = skipped.cause;
                    skippedCauses++;
                }
                size += CodedOutputStream.computeUInt32Size(7, skippedCauses);
            }
        }
        return size;
    }

    /**
     * Keeps optional strings null so callers can skip their fields in both the size and the write
     * paths.
     */
    private static ByteString toByteStringOrNull(String value) {
        return value == null ? null : ByteString.copyFromUtf8(value);
    }
}
