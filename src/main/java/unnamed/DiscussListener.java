package unnamed;

/** The record button's callback as the book discussion page takes it. */
public interface DiscussListener extends RecordListener {
}
