package unnamed;

public class ImageName {

	public String name;
	public int imgUrl;

}
