// Stand-in for the location settings service's answer: whether GPS or network location is usable.
package settings

class SettingsResult(val response: Response) {

    class Response(val states: States?)

    class States(val gpsUsable: Boolean, val networkUsable: Boolean)
}
