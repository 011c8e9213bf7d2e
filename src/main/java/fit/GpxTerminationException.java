/*
 * Thrown by the GPX handler to stop parsing after one point.
 */
package fit;

import org.xml.sax.SAXException;

final
class GpxTerminationException extends SAXException
{
    @Override
    public final String toString()
    {
        return "GPX Termination Exception";
    }
}
