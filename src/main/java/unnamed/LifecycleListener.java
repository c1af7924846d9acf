/*
 * Callback contract for start, pause, resume and stop lifecycle events.
 */
package unnamed;

public interface LifecycleListener
{
	void onStart();

	void onPause();

	void onResume();

	void onStop();
}
