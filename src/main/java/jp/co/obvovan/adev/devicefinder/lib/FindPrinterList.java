/*
 * Receives DevSet entries through add and can be emptied through clear.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public interface FindPrinterList
{
	public void clear();
	public void add(DevSet set);
}
