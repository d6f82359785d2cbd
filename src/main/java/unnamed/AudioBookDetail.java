package unnamed;

/**
 * 听书详情（BookAudio/getaudioBookDetail 的返回），调用处不读字段
 */
public class AudioBookDetail {
}
