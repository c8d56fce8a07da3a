/*
 * Names the front and the back camera.
 */
package sdk.core.lib.camera

enum class CameraPosition { FRONT, BACK }
