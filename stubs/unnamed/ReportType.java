// Stand-in for a Crashlytics internal (the kind of a crash report), as the orphan JavaReport uses it.
package unnamed;

enum ReportType {
    JAVA
}
