/*
 * Enumerates three GSI classification outcomes, with Unknown among them.
 */
package dev.jalravel.launcher.diagnostics

enum class GsiCandidate
{
	Candidate,

	NotTreble,

	Unknown,
}
