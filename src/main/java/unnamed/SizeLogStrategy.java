package unnamed;

public class SizeLogStrategy implements LogStrategy {

    @Override
    public int selectLevel(int level, String tag, String msg, long fileSize) {
        return fileSize < 1024 * 1024 ? 1 : 2;
    }
}
