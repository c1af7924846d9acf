package unnamed;

import android.app.ActivityManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import unnamed.DeviceIdentifiers.CustomAttributeKey;

class SessionEventEncoder {
    private static final ByteString zeroValue = ByteString.fromString("0");
    private static final ByteString unityValue = ByteString.fromString("Unity");

    public static void writeSessionUser(CodedOutput codedOutput, String id, String name, long time) throws IOException {
        codedOutput.writeBytes(1, ByteString.fromString(name));
        codedOutput.writeBytes(2, ByteString.fromString(id));
        codedOutput.writeUInt64(3, time);
    }

    public static void writeSessionApplication(CodedOutput codedOutput, String identifier, String organizationId, String versionCode, String versionName, String installationId, int deliveryMechanism, String unityVersion) throws IOException {
        ByteString identifierBytes = ByteString.fromString(identifier);
        ByteString organizationIdBytes = ByteString.fromString(organizationId);
        ByteString versionCodeBytes = ByteString.fromString(versionCode);
        ByteString versionNameBytes = ByteString.fromString(versionName);
        ByteString installationIdBytes = ByteString.fromString(installationId);
        ByteString unityVersionBytes = null;
        if (unityVersion != null) {
            unityVersionBytes = ByteString.fromString(unityVersion);
        }
        codedOutput.writeTag(7, 2);
        codedOutput.writeRawVarint32(sizeOfSessionApplication(identifierBytes, organizationIdBytes, versionCodeBytes, versionNameBytes, installationIdBytes, deliveryMechanism, unityVersionBytes));
        codedOutput.writeBytes(1, identifierBytes);
        codedOutput.writeBytes(2, versionCodeBytes);
        codedOutput.writeBytes(3, versionNameBytes);
        codedOutput.writeTag(5, 2);
        codedOutput.writeRawVarint32(sizeOfString(organizationIdBytes));
        codedOutput.writeBytes(1, organizationIdBytes);
        codedOutput.writeBytes(6, installationIdBytes);
        if (unityVersionBytes != null) {
            codedOutput.writeBytes(8, unityValue);
            codedOutput.writeBytes(9, unityVersionBytes);
        }
        codedOutput.writeInt32(10, deliveryMechanism);
    }

    public static void writeSessionOs(CodedOutput codedOutput, String version, String buildVersion, boolean rooted) throws IOException {
        ByteString versionBytes = ByteString.fromString(version);
        ByteString buildVersionBytes = ByteString.fromString(buildVersion);
        codedOutput.writeTag(8, 2);
        codedOutput.writeRawVarint32(sizeOfSessionOs(versionBytes, buildVersionBytes, rooted));
        codedOutput.writeInt32(1, 3);
        codedOutput.writeBytes(2, versionBytes);
        codedOutput.writeBytes(3, buildVersionBytes);
        codedOutput.writeBool(4, rooted);
    }

    public static void writeSessionDevice(CodedOutput codedOutput, int architecture, String model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<CustomAttributeKey, String> identifiers, int state, String manufacturer, String modelClass) throws IOException {
        ByteString modelBytes = toByteStringOrNull(model);
        ByteString manufacturerBytes = toByteStringOrNull(manufacturer);
        ByteString modelClassBytes = toByteStringOrNull(modelClass);
        codedOutput.writeTag(9, 2);
        codedOutput.writeRawVarint32(sizeOfSessionDevice(architecture, modelBytes, processorCount, totalRam, diskSpace, emulator, identifiers, state, manufacturerBytes, modelClassBytes));
        codedOutput.writeInt32(3, architecture);
        codedOutput.writeBytes(4, modelBytes);
        codedOutput.writeUInt32(5, processorCount);
        codedOutput.writeUInt64(6, totalRam);
        codedOutput.writeUInt64(7, diskSpace);
        codedOutput.writeBool(10, emulator);
        for (Map.Entry<CustomAttributeKey, String> entry : identifiers.entrySet()) {
            codedOutput.writeTag(11, 2);
            codedOutput.writeRawVarint32(sizeOfTypedAttribute(entry.getKey(), entry.getValue()));
            codedOutput.writeInt32(1, entry.getKey().id);
            codedOutput.writeBytes(2, ByteString.fromString(entry.getValue()));
        }
        codedOutput.writeUInt32(12, state);
        if (manufacturerBytes != null) {
            codedOutput.writeBytes(13, manufacturerBytes);
        }
        if (modelClassBytes != null) {
            codedOutput.writeBytes(14, modelClassBytes);
        }
    }

    public static void writeSessionIdentity(CodedOutput codedOutput, String id, String name, String email) throws IOException {
        id = id == null ? "" : id;
        ByteString idBytes = ByteString.fromString(id);
        ByteString nameBytes = toByteStringOrNull(name);
        ByteString emailBytes = toByteStringOrNull(email);
        int size = 0 + CodedOutput.computeBytesSize(1, idBytes);
        if (name != null) {
            size += CodedOutput.computeBytesSize(2, nameBytes);
        }
        if (email != null) {
            size += CodedOutput.computeBytesSize(3, emailBytes);
        }
        codedOutput.writeTag(6, 2);
        codedOutput.writeRawVarint32(size);
        codedOutput.writeBytes(1, idBytes);
        if (name != null) {
            codedOutput.writeBytes(2, nameBytes);
        }
        if (email != null) {
            codedOutput.writeBytes(3, emailBytes);
        }
    }

    public static void writeEvent(CodedOutput codedOutput, long timestamp, String type, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, Map<String, String> customAttributes, LogBuffer logBuffer, ActivityManager.RunningAppProcessInfo processInfo, int orientation, String appIdentifier, String buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long usedRam, long diskUsed) throws IOException {
        ByteString buildIdBytes;
        ByteString appIdentifierBytes = ByteString.fromString(appIdentifier);
        if (buildId == null) {
            buildIdBytes = null;
        } else {
            buildIdBytes = ByteString.fromString(buildId.replace("-", ""));
        }
        ByteString logData = logBuffer.getLogData();
        if (logData == null) {
            Fabric.getLogger().log("CrashlyticsCore", "No log data to include with this event.");
        }
        logBuffer.clear();
        codedOutput.writeTag(10, 2);
        codedOutput.writeRawVarint32(sizeOfEvent(timestamp, type, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, 8, customAttributes, processInfo, orientation, appIdentifierBytes, buildIdBytes, batteryLevel, batteryVelocity, proximityOn, usedRam, diskUsed, logData));
        codedOutput.writeUInt64(1, timestamp);
        codedOutput.writeBytes(2, ByteString.fromString(type));
        writeAppExecution(codedOutput, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, 8, appIdentifierBytes, buildIdBytes, customAttributes, processInfo, orientation);
        writeDeviceState(codedOutput, batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed);
        writeLog(codedOutput, logData);
    }

    private static void writeAppExecution(CodedOutput codedOutput, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) throws IOException {
        codedOutput.writeTag(3, 2);
        codedOutput.writeRawVarint32(sizeOfAppExecution(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId, customAttributes, processInfo, orientation));
        writeThreads(codedOutput, exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId);
        if (!(customAttributes == null || customAttributes.isEmpty())) {
            writeCustomAttributes(codedOutput, customAttributes);
        }
        if (processInfo != null) {
            codedOutput.writeBool(3, processInfo.importance != 100);
        }
        codedOutput.writeUInt32(4, orientation);
    }

    private static void writeThreads(CodedOutput codedOutput, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId) throws IOException {
        codedOutput.writeTag(1, 2);
        codedOutput.writeRawVarint32(sizeOfThreads(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId));
        writeThread(codedOutput, thread, stackTrace, 4, true);
        int length = otherThreads.length;
        for (int index = 0; index < length; index++) {
            writeThread(codedOutput, otherThreads[index], otherStackTraces.get(index), 0, false);
        }
        writeExceptionChain(codedOutput, exceptionInfo, 1, maxChainDepth, 2);
        codedOutput.writeTag(3, 2);
        codedOutput.writeRawVarint32(sizeOfBundleHeader());
        codedOutput.writeBytes(1, zeroValue);
        codedOutput.writeBytes(2, zeroValue);
        codedOutput.writeUInt64(3, 0L);
        codedOutput.writeTag(4, 2);
        codedOutput.writeRawVarint32(sizeOfEventHeader(appIdentifier, buildId));
        codedOutput.writeUInt64(1, 0L);
        codedOutput.writeUInt64(2, 0L);
        codedOutput.writeBytes(3, appIdentifier);
        if (buildId != null) {
            codedOutput.writeBytes(4, buildId);
        }
    }

    private static void writeCustomAttributes(CodedOutput codedOutput, Map<String, String> customAttributes) throws IOException {
        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
            codedOutput.writeTag(2, 2);
            codedOutput.writeRawVarint32(sizeOfCustomAttribute(entry.getKey(), entry.getValue()));
            codedOutput.writeBytes(1, ByteString.fromString(entry.getKey()));
            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            codedOutput.writeBytes(2, ByteString.fromString(value));
        }
    }

    private static void writeExceptionChain(CodedOutput codedOutput, ExceptionInfo exceptionInfo, int depth, int maxDepth, int fieldNumber) throws IOException {
        int skippedCauses = 0;
        codedOutput.writeTag(fieldNumber, 2);
        codedOutput.writeRawVarint32(sizeOfExceptionChain(exceptionInfo, 1, maxDepth));
        codedOutput.writeBytes(1, ByteString.fromString(exceptionInfo.typeName));
        String message = exceptionInfo.message;
        if (message != null) {
            codedOutput.writeBytes(3, ByteString.fromString(message));
        }
        for (StackTraceElement element : exceptionInfo.stackTrace) {
            writeStackFrame(codedOutput, 4, element, true);
        }
        ExceptionInfo cause = exceptionInfo.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                writeExceptionChain(codedOutput, cause, depth + 1, maxDepth, 6);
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

    private static void writeThread(CodedOutput codedOutput, Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) throws IOException {
        codedOutput.writeTag(1, 2);
        codedOutput.writeRawVarint32(sizeOfThread(thread, stackTrace, importance, crashed));
        codedOutput.writeBytes(1, ByteString.fromString(thread.getName()));
        codedOutput.writeUInt32(2, importance);
        for (StackTraceElement element : stackTrace) {
            writeStackFrame(codedOutput, 3, element, crashed);
        }
    }

    private static void writeStackFrame(CodedOutput codedOutput, int fieldNumber, StackTraceElement element, boolean crashed) throws IOException {
        long address;
        codedOutput.writeTag(fieldNumber, 2);
        codedOutput.writeRawVarint32(sizeOfStackFrame(element, crashed));
        if (element.isNativeMethod()) {
            address = (long) Math.max(element.getLineNumber(), 0);
        } else {
            address = 0;
        }
        codedOutput.writeUInt64(1, address);
        codedOutput.writeBytes(2, ByteString.fromString(element.getClassName() + "." + element.getMethodName()));
        if (element.getFileName() != null) {
            codedOutput.writeBytes(3, ByteString.fromString(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            codedOutput.writeUInt64(4, (long) element.getLineNumber());
        }
        int importance = 4;
        if (!crashed) {
            importance = 0;
        }
        codedOutput.writeUInt32(5, importance);
    }

    private static void writeDeviceState(CodedOutput codedOutput, Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRam, long diskUsed) throws IOException {
        codedOutput.writeTag(5, 2);
        codedOutput.writeRawVarint32(sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed));
        if (batteryLevel != null) {
            codedOutput.writeFloat(1, batteryLevel.floatValue());
        }
        codedOutput.writeFixed32(2, batteryVelocity);
        codedOutput.writeBool(3, proximityOn);
        codedOutput.writeUInt32(4, orientation);
        codedOutput.writeUInt64(5, usedRam);
        codedOutput.writeUInt64(6, diskUsed);
    }

    private static void writeLog(CodedOutput codedOutput, ByteString logData) throws IOException {
        if (logData != null) {
            codedOutput.writeTag(6, 2);
            codedOutput.writeRawVarint32(sizeOfLog(logData));
            codedOutput.writeBytes(1, logData);
        }
    }

    private static int sizeOfSessionApplication(ByteString identifier, ByteString organizationId, ByteString versionCode, ByteString versionName, ByteString installationId, int deliveryMechanism, ByteString unityVersion) {
        int unityMarkerSize;
        int unityVersionSize;
        int size = (0 + CodedOutput.computeBytesSize(1, identifier)) + CodedOutput.computeBytesSize(2, versionCode) + CodedOutput.computeBytesSize(3, versionName);
        int organizationSize = sizeOfString(organizationId);
        int sizeWithOrganization = size + (organizationSize + (CodedOutput.computeTagSize(5) + CodedOutput.computeRawVarint32Size(organizationSize))) + CodedOutput.computeBytesSize(6, installationId);
        if (unityVersion != null) {
            unityMarkerSize = CodedOutput.computeBytesSize(8, unityValue);
            unityVersionSize = CodedOutput.computeBytesSize(9, unityVersion);
        } else {
            unityVersionSize = 0;
            unityMarkerSize = 0;
        }
        return (sizeWithOrganization + unityMarkerSize + unityVersionSize) + CodedOutput.computeInt32Size(10, deliveryMechanism);
    }

    private static int sizeOfString(ByteString value) {
        return 0 + CodedOutput.computeBytesSize(1, value);
    }

    private static int sizeOfSessionOs(ByteString version, ByteString buildVersion, boolean rooted) {
        return (((0 + CodedOutput.computeInt32Size(1, 3)) + CodedOutput.computeBytesSize(2, version)) + CodedOutput.computeBytesSize(3, buildVersion)) + CodedOutput.computeBoolSize(4, rooted);
    }

    private static int sizeOfSessionDevice(int architecture, ByteString model, int processorCount, long totalRam, long diskSpace, boolean emulator, Map<CustomAttributeKey, String> identifiers, int state, ByteString manufacturer, ByteString modelClass) {
        int architectureSize = 0 + CodedOutput.computeInt32Size(3, architecture);
        int modelSize = 0;
        if (model != null) {
            modelSize = CodedOutput.computeBytesSize(4, model);
        }
        int size = architectureSize + modelSize + CodedOutput.computeUInt32Size(5, processorCount) + CodedOutput.computeUInt64Size(6, totalRam) + CodedOutput.computeUInt64Size(7, diskSpace) + CodedOutput.computeBoolSize(10, emulator);
        if (identifiers != null) {
            for (Map.Entry<CustomAttributeKey, String> entry : identifiers.entrySet()) {
                int attributeSize = sizeOfTypedAttribute(entry.getKey(), entry.getValue());
                size += attributeSize + (CodedOutput.computeTagSize(11) + CodedOutput.computeRawVarint32Size(attributeSize));
            }
        }
        int sizeWithState = size + CodedOutput.computeUInt32Size(12, state);
        int manufacturerSize = 0;
        if (manufacturer != null) {
            manufacturerSize = CodedOutput.computeBytesSize(13, manufacturer);
        }
        int sizeWithManufacturer = sizeWithState + manufacturerSize;
        int modelClassSize = 0;
        if (modelClass != null) {
            modelClassSize = CodedOutput.computeBytesSize(14, modelClass);
        }
        return sizeWithManufacturer + modelClassSize;
    }

    private static int sizeOfEventHeader(ByteString appIdentifier, ByteString buildId) {
        int size = 0 + CodedOutput.computeUInt64Size(1, 0L) + CodedOutput.computeUInt64Size(2, 0L) + CodedOutput.computeBytesSize(3, appIdentifier);
        if (buildId != null) {
            size += CodedOutput.computeBytesSize(4, buildId);
        }
        return size;
    }

    private static int sizeOfLog(ByteString logData) {
        return CodedOutput.computeBytesSize(1, logData);
    }

    private static int sizeOfTypedAttribute(CustomAttributeKey key, String value) {
        return CodedOutput.computeInt32Size(1, key.id) + CodedOutput.computeBytesSize(2, ByteString.fromString(value));
    }

    private static int sizeOfCustomAttribute(String key, String value) {
        int keySize = CodedOutput.computeBytesSize(1, ByteString.fromString(key));
        if (value == null) {
            value = "";
        }
        return keySize + CodedOutput.computeBytesSize(2, ByteString.fromString(value));
    }

    private static int sizeOfEvent(long timestamp, String type, ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation, ByteString appIdentifier, ByteString buildId, Float batteryLevel, int batteryVelocity, boolean proximityOn, long usedRam, long diskUsed, ByteString logData) {
        int headerSize = CodedOutput.computeUInt64Size(1, timestamp) + CodedOutput.computeBytesSize(2, ByteString.fromString(type));
        int appExecutionSize = sizeOfAppExecution(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId, customAttributes, processInfo, orientation);
        int sizeWithAppExecution = headerSize + (appExecutionSize + (CodedOutput.computeTagSize(3) + CodedOutput.computeRawVarint32Size(appExecutionSize)));
        int deviceStateSize = sizeOfDeviceState(batteryLevel, batteryVelocity, proximityOn, orientation, usedRam, diskUsed);
        int size = deviceStateSize + (CodedOutput.computeTagSize(5) + CodedOutput.computeRawVarint32Size(deviceStateSize)) + sizeWithAppExecution;
        if (logData != null) {
            int logSize = sizeOfLog(logData);
            size += logSize + (CodedOutput.computeTagSize(6) + CodedOutput.computeRawVarint32Size(logSize));
        }
        return size;
    }

    private static int sizeOfAppExecution(ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId, Map<String, String> customAttributes, ActivityManager.RunningAppProcessInfo processInfo, int orientation) {
        int threadsSize = sizeOfThreads(exceptionInfo, thread, stackTrace, otherThreads, otherStackTraces, maxChainDepth, appIdentifier, buildId);
        int size = 0 + (threadsSize + (CodedOutput.computeTagSize(1) + CodedOutput.computeRawVarint32Size(threadsSize)));
        if (customAttributes != null) {
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                int attributeSize = sizeOfCustomAttribute(entry.getKey(), entry.getValue());
                size += attributeSize + (CodedOutput.computeTagSize(2) + CodedOutput.computeRawVarint32Size(attributeSize));
            }
        }
        if (processInfo != null) {
            size += CodedOutput.computeBoolSize(3, processInfo.importance != 100);
        }
        return size + CodedOutput.computeUInt32Size(4, orientation);
    }

    private static int sizeOfThreads(ExceptionInfo exceptionInfo, Thread thread, StackTraceElement[] stackTrace, Thread[] otherThreads, List<StackTraceElement[]> otherStackTraces, int maxChainDepth, ByteString appIdentifier, ByteString buildId) {
        int threadSize = sizeOfThread(thread, stackTrace, 4, true);
        int size = (threadSize + (CodedOutput.computeTagSize(1) + CodedOutput.computeRawVarint32Size(threadSize))) + 0;
        int length = otherThreads.length;
        for (int index = 0; index < length; index++) {
            int otherThreadSize = sizeOfThread(otherThreads[index], otherStackTraces.get(index), 0, false);
            size += otherThreadSize + (CodedOutput.computeTagSize(1) + CodedOutput.computeRawVarint32Size(otherThreadSize));
        }
        int exceptionChainSize = sizeOfExceptionChain(exceptionInfo, 1, maxChainDepth);
        int sizeWithExceptions = size + (exceptionChainSize + (CodedOutput.computeTagSize(2) + CodedOutput.computeRawVarint32Size(exceptionChainSize))) + 0;
        int bundleHeaderSize = sizeOfBundleHeader();
        int eventHeaderSize = sizeOfEventHeader(appIdentifier, buildId);
        return sizeWithExceptions + (bundleHeaderSize + (CodedOutput.computeTagSize(3) + CodedOutput.computeRawVarint32Size(bundleHeaderSize))) + (eventHeaderSize + (CodedOutput.computeTagSize(3) + CodedOutput.computeRawVarint32Size(eventHeaderSize)));
    }

    private static int sizeOfDeviceState(Float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRam, long diskUsed) {
        int size = 0;
        if (batteryLevel != null) {
            size = CodedOutput.computeFloatSize(1, batteryLevel.floatValue()) + 0;
        }
        return ((((size + CodedOutput.computeFixed32Size(2, batteryVelocity)) + CodedOutput.computeBoolSize(3, proximityOn)) + CodedOutput.computeUInt32Size(4, orientation)) + CodedOutput.computeUInt64Size(5, usedRam)) + CodedOutput.computeUInt64Size(6, diskUsed);
    }

    private static int sizeOfBundleHeader() {
        return (0 + CodedOutput.computeBytesSize(1, zeroValue)) + CodedOutput.computeBytesSize(2, zeroValue) + CodedOutput.computeUInt64Size(3, 0L);
    }

    private static int sizeOfStackFrame(StackTraceElement element, boolean crashed) {
        int addressSize;
        int importance = 0;
        if (element.isNativeMethod()) {
            addressSize = CodedOutput.computeUInt64Size(1, (long) Math.max(element.getLineNumber(), 0)) + 0;
        } else {
            addressSize = CodedOutput.computeUInt64Size(1, 0L) + 0;
        }
        int size = addressSize + CodedOutput.computeBytesSize(2, ByteString.fromString(element.getClassName() + "." + element.getMethodName()));
        if (element.getFileName() != null) {
            size += CodedOutput.computeBytesSize(3, ByteString.fromString(element.getFileName()));
        }
        if (!element.isNativeMethod() && element.getLineNumber() > 0) {
            size += CodedOutput.computeUInt64Size(4, (long) element.getLineNumber());
        }
        if (crashed) {
            importance = 2;
        }
        return size + CodedOutput.computeUInt32Size(5, importance);
    }

    private static int sizeOfThread(Thread thread, StackTraceElement[] stackTrace, int importance, boolean crashed) {
        int size = CodedOutput.computeBytesSize(1, ByteString.fromString(thread.getName())) + 0 + CodedOutput.computeUInt32Size(2, importance);
        for (StackTraceElement element : stackTrace) {
            int frameSize = sizeOfStackFrame(element, crashed);
            size += frameSize + (CodedOutput.computeTagSize(3) + CodedOutput.computeRawVarint32Size(frameSize));
        }
        return size;
    }

    private static int sizeOfExceptionChain(ExceptionInfo exceptionInfo, int depth, int maxDepth) {
        int skippedCauses;
        int size = CodedOutput.computeBytesSize(1, ByteString.fromString(exceptionInfo.typeName)) + 0;
        String message = exceptionInfo.message;
        if (message != null) {
            size += CodedOutput.computeBytesSize(3, ByteString.fromString(message));
        }
        for (StackTraceElement element : exceptionInfo.stackTrace) {
            int frameSize = sizeOfStackFrame(element, true);
            size += frameSize + (CodedOutput.computeTagSize(4) + CodedOutput.computeRawVarint32Size(frameSize));
        }
        ExceptionInfo cause = exceptionInfo.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                int causeSize = sizeOfExceptionChain(cause, depth + 1, maxDepth);
                size += causeSize + (CodedOutput.computeTagSize(6) + CodedOutput.computeRawVarint32Size(causeSize));
            } else {
                // causes beyond the maximum depth are only counted
                ExceptionInfo skipped = cause;
                skippedCauses = 0;
                while (skipped != null) {
                    skipped = skipped.cause;
                    skippedCauses++;
                }
                size += CodedOutput.computeUInt32Size(7, skippedCauses);
            }
        }
        return size;
    }

    private static ByteString toByteStringOrNull(String value) {
        return value == null ? null : ByteString.fromString(value);
    }
}
