/*
 * Calling initialize triggers class initialisation, which builds the single shared
 * AoeStateMachine.
 */
package unnamed;

public final class SingletonHolder
{
	private static AoeStateMachine sharedState = new AoeStateMachine();

	public static void initialize()
	{
		AoeStateMachine localSharedState = sharedState;
	}
}
