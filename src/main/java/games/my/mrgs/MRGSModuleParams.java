/*
 * Common base type for the per-module params passed to MRGService.service.
 */
package games.my.mrgs;

public abstract class MRGSModuleParams {
}
