// The opening sky: LAYERS curtains drifting with the clock (uT, uT12) and breathing (uBreath).
uniform vec2 uRes;
uniform float uT;
uniform float uT12;
uniform float uBreath;

void main() {
    vec2 p = gl_FragCoord.xy / uRes;
    float light = 0.0;
    for (int i = 0; i < LAYERS; i++) {
        float f = float(i) / float(LAYERS);
        float phase = uT + f * 6.2831853 + sin(uT12 + f * 3.0);
        light += curtain(p, 0.35 + 0.4 * f, phase, 0.03 + 0.05 * f) * (1.0 - f);
    }
    light *= (0.55 + 0.45 * uBreath) * 6.0 / float(LAYERS);
    gl_FragColor = vec4(auroraColor(p.x + 0.2 * sin(uT12)) * light, 1.0);
}
