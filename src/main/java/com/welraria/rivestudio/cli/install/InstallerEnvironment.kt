/*
 * Gathers what the installer reads from the running JVM: user home, Java home, OS name, version
 * and the jar it runs from. current() fills these from system properties and environment
 * variables, while the constructor also accepts them directly.
 */
package com.welraria.rivestudio.cli.install

import java.io.File

data class InstallerEnvironment(
    val userHome: File,
    val javaHome: File,
    val osName: String,
    val version: String = "dev",
    val installerJar: File = currentJarFile(),
) {
    /**
     * A substring test on the OS name that ignores case.
     */
    val isWindows: Boolean
        get() = osName.contains("Windows", ignoreCase = true)

    companion object {
        fun current(): InstallerEnvironment {
            val home = resolveUserHome()
            // version falls back to dev when the property is unset, and installerJar takes its
            // default from RiveStudioCliInstaller's code source location.
            return InstallerEnvironment(
                userHome = home,
                javaHome = File(System.getProperty("java.home")),
                osName = System.getProperty("os.name"),
                version = System.getProperty("rive.studio.version", "dev"),
            )
        }

        // Prefers an absolute user.home; otherwise uses the first non-blank of HOME / USERPROFILE.
        private fun resolveUserHome(): File {
            val propertyHome = (System.getProperty("user.home") ?: "").trim()
            val propertyHomeFile = propertyHome.takeIf { it.isNotBlank() }?.let(::File)
            if (propertyHomeFile != null && propertyHomeFile.isAbsolute) return propertyHomeFile

            val environmentHome = sequenceOf(System.getenv("HOME"), System.getenv("USERPROFILE"))
                .filterNotNull()
                .map { it.trim() }
                .firstOrNull { it.isNotBlank() }
                ?.let(::File)
            // Only the first non-blank of HOME and USERPROFILE is considered, so a relative HOME
            // fails even when USERPROFILE is absolute; require throws IllegalArgumentException
            // with this message.
            require(environmentHome != null && environmentHome.isAbsolute) {
                "Cannot resolve an absolute user home directory. Do not pass an empty or relative -Duser.home."
            }
            return environmentHome
        }

        private fun currentJarFile(): File =
            File(RiveStudioCliInstaller::class.java.protectionDomain.codeSource.location.toURI())
    }
}
