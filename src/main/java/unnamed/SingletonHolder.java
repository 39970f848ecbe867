package unnamed;

public final class SingletonHolder
{
	private static SharedState sharedState = new SharedState();

	public static void initialize()
	{
		SharedState localSharedState = sharedState;
	}
}
