/*
 * Wraps one history record in a holder with a public field.
 */
package unnamed;

import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

public class HistoryItem {
    public HistoryVo history;

    public HistoryItem(HistoryVo history) {
        this.history = history;
    }
}
