package unnamed;

public class RangeSelect {

	public boolean isCheck;
	public int first;
	public int last;

}
