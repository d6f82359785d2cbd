package unnamed;

/** The record button's callback as the topic discussion page takes it. */
public interface TopicEventListener extends RecordListener {
}
