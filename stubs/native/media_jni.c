/*
 * Stand-in for the native library media_jni, which VoiceHcentActivity loads when its class loads
 * and the app doesn't have. The screen calls none of its functions, so it holds none: the pom builds
 * it with the machine's gcc, and the tests find it on java.library.path.
 */
