/*
 * Client-only entry point; its initializer runs no code, so it registers nothing.
 */
package com.miroro;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MiroRoClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
