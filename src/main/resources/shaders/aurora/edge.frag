// The still glow in the bottom and side bands around the panels, slowly cycling with uT. It
// fades to nothing at the bands' inner edges (bottom band to 0.35 of the height, side bands
// 0.12 of the width), so no seam shows against the plain middle.
uniform vec2 uRes;
uniform float uT;

void main() {
    vec2 p = gl_FragCoord.xy / uRes;
    float bottom = smoothstep(0.35, 0.0, p.y) * curtain(p, 0.12, uT, 0.12);
    float side = max(smoothstep(0.12, 0.0, p.x), smoothstep(0.88, 1.0, p.x))
            * (0.35 + 0.25 * sin(uT + p.y * 4.0)) * (1.0 - 0.6 * p.y);
    float glow = max(bottom, side);
    gl_FragColor = vec4(auroraColor(0.5 + 0.5 * sin(uT + p.x * 3.0)) * glow * 0.7, 1.0);
}
