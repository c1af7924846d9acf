// Stand-in for a Crashlytics internal (the session log buffer), as the orphan SessionEventEncoder calls it.
package unnamed;

import com.google.protobuf.ByteString;

interface LogBuffer {
    ByteString getLogData();

    void clear();
}
