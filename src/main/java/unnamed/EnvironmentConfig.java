/*
 * Fixes which ServerEnvironment the code uses, through a single static constant.
 */
package unnamed;

public final class EnvironmentConfig
{
	public static final ServerEnvironment currentEnv = ServerEnvironment.CMCC_ENV;
}
