// Stand-in for a Crashlytics internal (the headers of a new report), as the orphan JavaReport reads them.
package unnamed;

import java.util.Collections;
import java.util.Map;

final class DefaultMetadata {
    static final Map<String, String> defaultHeaders = Collections.emptyMap();
}
