// Presents a pass (uTex) over the background colour uBg at uAlpha, with a frame-varying dither
// (uFrame) against banding.
uniform vec3 uBg;
uniform float uFrame;
uniform sampler2D uTex;
uniform float uAlpha;
varying vec2 v_uv;

void main() {
    vec3 c = texture2D(uTex, v_uv).rgb;
    float dither = (fract(sin(dot(gl_FragCoord.xy + uFrame, vec2(12.9898, 78.233))) * 43758.5453) - 0.5) / 255.0;
    gl_FragColor = vec4(max(c, uBg) + dither, uAlpha);
}
